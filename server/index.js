// The app's back end: parse-server on PostgreSQL, on this machine. Its settings match the app's
// resources (parse_app_id, parse_client_key, parse_server_url).
const path = require('path');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');

const port = Number(process.env.PORT || 1337);
const serverURL = `http://localhost:${port}/parse`;

ParseServer.startApp({
  appId: 'prang',
  clientKey: 'prangClientKey',
  masterKey: process.env.MASTER_KEY || 'prangMasterKey',
  databaseURI: process.env.DATABASE_URI || 'postgres://prang:prang@localhost:5432/prang',
  port,
  mountPath: '/parse',
  serverURL,
  publicServerURL: serverURL,
  appName: 'Prang',
  allowClientClassCreation: true,
  filesAdapter: new FSFilesAdapter({ filesSubDirectory: 'prang' }),
  emailAdapter: {
    module: path.join(__dirname, '..', 'stubs', 'mail-adapter.js'),
    options: { file: process.env.MAIL_FILE || path.join(__dirname, 'mail.log') },
  },
});
