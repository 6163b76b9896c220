// The app's server logic: likes and matches, selfie gains and freezes, purchases, and pushes.
const master = { useMasterKey: true };

async function config() {
  return new Parse.Query('Configuration').first(master);
}

// Saved through a fresh pointer: a saved object's own nested user, once changed here, would come back whole in the
// app's save response with only these fields, and the app would take it for the whole member.
async function addPoints(user, points) {
  const member = Parse.User.createWithoutData(user.id);
  member.increment('points', points);
  await member.save(null, master);
}

async function notify(fromUser, toUser, type) {
  const acl = new Parse.ACL();
  acl.setReadAccess(toUser.id, true);
  acl.setWriteAccess(toUser.id, true);
  const notification = new Parse.Object('Notification');
  notification.setACL(acl);
  await notification.save({ fromUser, toUser, type, isRead: false }, master);
}

async function push(toUser, flag, data) {
  const where = new Parse.Query(Parse.Installation).equalTo('user', toUser).equalTo(flag, true);
  await Parse.Push.send({ where, data }, master);
}

// A new member can be read by the others (feed, profiles, chats), as the app reads them; parse-server would make members private.
Parse.Cloud.beforeSave(Parse.User, (request) => {
  if (request.original) return;
  const acl = request.object.getACL() || new Parse.ACL();
  acl.setPublicReadAccess(true);
  request.object.setACL(acl);
  // No like received yet: likeCount is 0, not absent (PostgreSQL would sort absent counts first among the most liked).
  if (request.object.get('likeCount') === undefined) request.object.set('likeCount', 0);
});

// A new like starts as not mutual.
Parse.Cloud.beforeSave('Wink', (request) => {
  if (!request.original) request.object.set('isMutual', false);
});

// A like costs the liker and notifies the liked one; a like back makes both mutual, opens the chat room and pays both.
Parse.Cloud.afterSave('Wink', async (request) => {
  if (request.original) return;
  const wink = request.object;
  const fromUser = wink.get('fromUser');
  const toUser = wink.get('toUser');
  const conf = await config();
  await addPoints(fromUser, -Math.abs(conf.get('likeCost')));
  // likeCount (read by the app to offer popular profiles, never written by it) counts the likes received.
  const liked = Parse.User.createWithoutData(toUser.id);
  liked.increment('likeCount');
  await liked.save(null, master);
  await notify(fromUser, toUser, 'Like');
  await push(toUser, 'MutualMatch', { alert: 'Someone likes you', pushType: 'Like', userId: fromUser.id });
  const opposite = await new Parse.Query('Wink').equalTo('fromUser', toUser).equalTo('toUser', fromUser).first(master);
  if (!opposite) return;
  await Parse.Object.saveAll([wink.set('isMutual', true), opposite.set('isMutual', true)], master);
  const acl = new Parse.ACL();
  acl.setReadAccess(fromUser.id, true);
  acl.setWriteAccess(fromUser.id, true);
  acl.setReadAccess(toUser.id, true);
  acl.setWriteAccess(toUser.id, true);
  const chatRoom = new Parse.Object('ChatRoom');
  chatRoom.setACL(acl);
  await chatRoom.save({ user: fromUser, targetUser: toUser }, master);
  await addPoints(fromUser, conf.get('mutualMatchGain'));
  await addPoints(toUser, conf.get('mutualMatchGain'));
  await push(toUser, 'MutualMatch', { alert: 'New mutual match', pushType: 'NewMutualMatch', roomId: chatRoom.id, userId: fromUser.id });
  await push(fromUser, 'MutualMatch', { alert: 'New mutual match', pushType: 'NewMutualMatch', roomId: chatRoom.id, userId: toUser.id });
});

// Members like each other's photos (GalleryActivity saves the like on the photo): a new photo is writable by all,
// but anyone other than its owner may only add a like (likingCount, likingUser), and only its owner deletes it.
// A freeze (the owner moving an existing photo's photoDate) uses one freeze and costs its net price.
function isOwnerOrMaster(request, photo) {
  return request.master || (request.user && photo.get('user') && photo.get('user').id === request.user.id);
}
Parse.Cloud.beforeSave('Photos', async (request) => {
  if (!request.original && request.object.getACL()) {
    const acl = request.object.getACL();
    acl.setPublicWriteAccess(true);
    request.object.setACL(acl);
  }
  if (request.original && !isOwnerOrMaster(request, request.original)
      && request.object.dirtyKeys().some((key) => key !== 'likingCount' && key !== 'likingUser')) {
    throw new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, 'Only the owner changes this photo');
  }
  if (!request.original || !request.object.dirty('photoDate')) return;
  const conf = await config();
  request.object.increment('freezerCount', -1);
  await addPoints(request.object.get('user'), -(Math.abs(conf.get('freezerCost')) - Math.abs(conf.get('dailyGain'))));
});

Parse.Cloud.beforeDelete('Photos', (request) => {
  if (!isOwnerOrMaster(request, request.object)) throw new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, 'Only the owner deletes this photo');
});

// A new photo pays the daily gain when it is the first one or the previous one is from another day, and tells the matches.
Parse.Cloud.afterSave('Photos', async (request) => {
  if (request.original) return;
  const user = await request.object.get('user').fetch(master);
  const previous = user.get('photoDate');
  if (!previous || previous.toDateString() !== request.object.get('photoDate').toDateString()) {
    const conf = await config();
    await addPoints(user, conf.get('dailyGain'));
  }
  const chatRooms = await Parse.Query.or(
    new Parse.Query('ChatRoom').equalTo('user', user),
    new Parse.Query('ChatRoom').equalTo('targetUser', user)
  ).find(master);
  for (const chatRoom of chatRooms) {
    const match = chatRoom.get('user').id === user.id ? chatRoom.get('targetUser') : chatRoom.get('user');
    await notify(user, match, 'mutual_match_new_photo');
    await push(match, 'MutualMatchNewPhoto', { alert: 'A match posted a new photo', pushType: 'MutualMatchNewPhoto', userId: user.id });
  }
});

// A new purchase adds its product's gain to the buyer and is marked consumed.
Parse.Cloud.afterSave('PurchaseItem', async (request) => {
  if (request.original) return;
  const product = await new Parse.Query('ProductItem').equalTo('sku', request.object.get('sku')).first(master);
  if (!product) return;
  await addPoints(request.object.get('user'), product.get('gain'));
  request.object.set('consumed', true);
  await request.object.save(null, master);
});

// A new chat message is pushed to its recipient.
Parse.Cloud.afterSave('Message', async (request) => {
  if (request.original || !request.object.get('targetUser')) return;
  await push(request.object.get('targetUser'), 'Chat', { alert: 'New message', pushType: 'NewChatMessage', roomId: request.object.get('chatRoomId') });
});
