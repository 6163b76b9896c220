// Stand-in for push delivery (GCM, a service that can't run here): parse-server's push adapter
// that accepts each push as sent and keeps it, so a run can see what the server pushed.
class StandInPushAdapter {
  constructor() {
    this.sent = [];
  }

  getValidPushTypes() {
    return ['android', 'ios'];
  }

  send(body, installations) {
    const results = installations.map((installation) => {
      this.sent.push({ data: body.data, installationId: installation.installationId });
      console.log(`push to ${installation.installationId}: ${JSON.stringify(body.data)}`);
      return { transmitted: true, device: { deviceToken: installation.deviceToken, deviceType: installation.deviceType } };
    });
    return Promise.resolve(results);
  }
}

module.exports = StandInPushAdapter;
