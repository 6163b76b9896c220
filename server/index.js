// The app's backend: parse-server on PostgreSQL (PostGIS), with the app's cloud code, the
// stand-in Facebook auth adapter and push adapter (stubs/parse-server), the files on disk, the
// terms and privacy pages, and the seed rows that the app reads and never writes.
const path = require('path');
const express = require('express');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');

const port = Number(process.env.PORT || 1337);
const serverURL = `http://localhost:${port}/parse`;
const config = {
  databaseURI: process.env.DATABASE_URI || 'postgres://fresh:fresh@localhost:5432/fresh',
  appId: 'fresh-app-id',
  clientKey: 'fresh-client-key',
  masterKey: process.env.MASTER_KEY || 'fresh-master-key',
  serverURL,
  cloud: path.join(__dirname, 'cloud', 'main.js'),
  filesAdapter: new FSFilesAdapter({ filesSubDirectory: '' }),
  auth: { facebook: { module: path.join(__dirname, '..', 'stubs', 'parse-server', 'facebook-auth.js') } },
  push: { adapter: require('../stubs/parse-server/push-adapter.js') },
  allowClientClassCreation: true,
  enableAnonymousUsers: false,
  silent: true,
};

async function seed() {
  const Parse = require('parse/node');
  Parse.initialize(config.appId, undefined, config.masterKey);
  Parse.serverURL = serverURL;
  const data = require('./seed.json');
  for (const className of Object.keys(data)) {
    const existing = await new Parse.Query(className).count({ useMasterKey: true });
    if (existing > 0) continue;
    for (const fields of data[className]) {
      const object = new Parse.Object(className);
      const acl = new Parse.ACL();
      acl.setPublicReadAccess(true);
      object.setACL(acl);
      await object.save(fields, { useMasterKey: true });
    }
  }
  // Member fields that the app queries but never writes: PostgreSQL needs their columns before a query names them.
  const users = new Parse.Schema('_User');
  const { fields } = await users.get();
  const missing = Object.entries({ banned: 'Boolean', customerCare: 'Boolean' }).filter(([name]) => !fields[name]);
  missing.forEach(([name, type]) => users.addField(name, type));
  if (missing.length > 0) await users.update();
}

async function main() {
  const server = new ParseServer(config);
  await server.start();
  const app = express();
  app.use('/pages', express.static(path.join(__dirname, 'pages')));
  app.get('/health', (req, res) => res.send('ok'));
  app.use('/parse', server.app);
  app.listen(port, async () => {
    await seed();
    console.log(`parse-server running on ${serverURL}`);
  });
}

main().catch((error) => {
  console.error(error);
  process.exit(1);
});
