package org.cysarix.particleeffect;

public final class R {
}
