package org.cysarix.gesturetrails;

public final class R {
}
