// The app's Parse Server on this machine (started by run.sh): parse-server at /parse with the
// app's keys (src/main/res/values/config.xml), and the banner images the seeded rows point at,
// served from ./banners at /banners. Loopback only.
const path = require('path');
const express = require('express');
const { ParseServer } = require('parse-server');

const banners = express();
banners.use('/banners', express.static(path.join(__dirname, 'banners')));

ParseServer.startApp({
  appId: 'blackcastle',
  clientKey: 'blackcastle-client',
  masterKey: process.env.PARSE_MASTER_KEY,
  databaseURI: process.env.PARSE_DATABASE_URI,
  host: '127.0.0.1',
  port: 1337,
  mountPath: '/parse',
  serverURL: 'http://127.0.0.1:1337/parse',
  middleware: banners,
});
