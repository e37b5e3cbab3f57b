// Loads seed.json and its images into the local Parse server, once: only when Pictures is empty.
const fs = require('fs');
const path = require('path');
const config = require('../config.json');

const headers = { 'X-Parse-Application-Id': config.appId, 'X-Parse-Master-Key': config.masterKey };

async function call(method, route, body, contentType = 'application/json') {
  const response = await fetch(config.serverURL + route, {
    method,
    headers: { ...headers, 'Content-Type': contentType },
    body: contentType === 'application/json' && body ? JSON.stringify(body) : body,
  });
  if (!response.ok) throw new Error(`${method} ${route}: ${response.status} ${await response.text()}`);
  return response.json();
}

async function main() {
  const seed = JSON.parse(fs.readFileSync(path.join(__dirname, 'seed.json'), 'utf8'));
  // PostgreSQL's count is an estimate: look for one object instead.
  const existing = await call('GET', '/classes/Pictures?limit=1');
  if (existing.results.length > 0) return console.log('seed: already loaded');
  const categories = {};
  for (const { key, ...fields } of seed.Categories) {
    categories[key] = (await call('POST', '/classes/Categories', fields)).objectId;
  }
  const files = {};
  for (const { category, image, ...fields } of seed.Pictures) {
    if (!files[image]) {
      files[image] = (await call('POST', '/files/' + image, fs.readFileSync(path.join(__dirname, image)), 'image/png')).name;
    }
    await call('POST', '/classes/Pictures', {
      ...fields,
      CategoryId: { __type: 'Pointer', className: 'Categories', objectId: categories[category] },
      picture: { __type: 'File', name: files[image] },
    });
  }
  console.log(`seed: ${seed.Categories.length} categories and ${seed.Pictures.length} pictures loaded`);
}

main().catch(error => {
  console.error(error.message);
  process.exit(1);
});
