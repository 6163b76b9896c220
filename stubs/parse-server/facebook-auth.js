/*
 * Stand-in auth adapter for "facebook" (Facebook's servers can't be reached here). It accepts
 * auth data whose access_token is the one the Android stand-in (com.facebook.FacebookAccount)
 * derives from the id: the hex SHA-256 of "facebook-stand-in:" + id, and whose expiration_date,
 * when given, is not past. Named in parse-server's config as
 * auth: { facebook: { module: "<abs path of this file>" } }.
 */
'use strict';

const crypto = require('crypto');

const TOKEN_SEED = 'facebook-stand-in:';

function tokenFor(id) {
  return crypto.createHash('sha256').update(TOKEN_SEED + id, 'utf8').digest('hex');
}

/* parse-server puts Parse on the global object; its Error keeps the code for the client. */
function authError(message) {
  if (typeof Parse !== 'undefined' && Parse.Error) {
    return new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, message);
  }
  return Object.assign(new Error(message), { code: 101 });
}

function validateAppId() {
  return Promise.resolve();
}

function validateAuthData(authData) {
  if (!authData || !authData.id || !authData.access_token) {
    return Promise.reject(authError('Facebook auth is invalid for this user.'));
  }
  if (authData.access_token !== tokenFor(String(authData.id))) {
    return Promise.reject(authError('Facebook auth is invalid for this user.'));
  }
  if (authData.expiration_date && Date.parse(authData.expiration_date) < Date.now()) {
    return Promise.reject(authError('Facebook access token has expired.'));
  }
  return Promise.resolve();
}

module.exports = { validateAppId, validateAuthData };
