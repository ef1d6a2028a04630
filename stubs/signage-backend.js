// Stand-in for the signage backend (its REST API and its SignalR device hub), which can't be had
// here. Node.js standard library only; all state lives in memory.
//   node stubs/signage-backend.js [port]        (default 8080, on 127.0.0.1)
// The app's REST calls: register-standalone, claim-status, bootstrap. The hub: negotiate, the
// WebSockets transport and the JSON hub protocol, DEVICE_EVENT out and ConsumeEvent in.
// The dashboard's side, for curl: POST /dashboard/claim, PUT /dashboard/campaign, GET /dashboard/acks.
'use strict';
const http = require('http');
const crypto = require('crypto');

const port = Number(process.argv[2] || process.env.PORT || 8080);
const RS = '\x1e';
const KIND_LABELS = { tv_box: 'TV Box / STB Android', smart_tv: 'Smart TV', mupi: 'MUPI / tótem', browser: 'Tablet / pantalla Android' };

const devices = [];        // { deviceId, clientDeviceId, uniqueCode, pairingCode, deviceKind, siteName, org }
const orgs = new Map();    // name -> { orgId, name, token, campaign }
const events = [];         // { signalid, deviceCode, campaignId, acknowledged }
const sockets = new Set(); // open hub connections: { code, send(text), close() }

const ok = (data) => ({ success: true, message: null, data });
const fail = (message) => ({ success: false, message, data: null });

function register(body) {
  if (!body.clientDeviceId) return [400, fail('clientDeviceId es obligatorio')];
  let device = devices.find((d) => d.clientDeviceId === body.clientDeviceId);
  if (!device) {
    let pairingCode;
    do pairingCode = String(crypto.randomInt(100000, 1000000));
    while (devices.some((d) => d.pairingCode === pairingCode));
    device = { deviceId: crypto.randomUUID(), clientDeviceId: body.clientDeviceId, pairingCode, org: null,
      uniqueCode: 'DEV-' + crypto.randomBytes(4).toString('hex').toUpperCase() };
    devices.push(device);
  }
  Object.assign(device, { deviceKind: body.deviceKind || 'browser', siteName: body.siteName || null, userAgent: body.userAgent || null });
  return [200, ok({ orgName: device.org ? device.org.name : '', deviceId: device.deviceId, uniqueCode: device.uniqueCode,
    pairingCode: device.pairingCode, deviceKindLabel: kindLabel(device), registered: true })];
}

function kindLabel(device) {
  return KIND_LABELS[device.deviceKind] || 'Pantalla digital';
}

function claimStatus(query, base) {
  const device = devices.find((d) => d.uniqueCode === query.get('device'));
  if (!device) return [200, fail('Dispositivo no encontrado')];
  const org = device.org;
  return [200, ok({ linked: !!org, orgName: org ? org.name : null, deviceKindLabel: kindLabel(device),
    playerUrl: org ? `${base}/player?org=${encodeURIComponent(org.token)}&device=${encodeURIComponent(device.uniqueCode)}` : null })];
}

function bootstrap(query, base) {
  const device = devices.find((d) => d.uniqueCode === query.get('device'));
  if (!device) return [200, fail('Dispositivo no encontrado')];
  const org = device.org;
  if (!org || org.token !== query.get('org')) return [200, fail('Dispositivo no autorizado para esta organización')];
  return [200, ok({ orgId: org.orgId, orgName: org.name, deviceId: device.deviceId, deviceCode: device.uniqueCode,
    signalRHubUrl: `${base}/hubs/device`, activeCampaign: org.campaign })];
}

function claim(body) {
  const device = devices.find((d) => d.pairingCode === String(body.pairingCode || '').trim());
  if (!device) return [404, fail('Código de vinculación desconocido')];
  if (!body.orgName) return [400, fail('orgName es obligatorio')];
  let org = orgs.get(body.orgName);
  if (!org) {
    org = { orgId: crypto.randomUUID(), name: body.orgName, token: crypto.randomBytes(12).toString('hex'), campaign: null };
    orgs.set(org.name, org);
  }
  device.org = org;
  return [200, ok({ orgName: org.name, orgToken: org.token, deviceCode: device.uniqueCode })];
}

function setCampaign(query, campaign) {
  const org = orgs.get(query.get('org'));
  if (!org) return [404, fail('Organización desconocida')];
  if (!campaign || !campaign.campaignId || !Array.isArray(campaign.items)) return [400, fail('campaignId e items son obligatorios')];
  org.campaign = campaign;
  let pushed = 0;
  for (const socket of sockets) {
    const device = devices.find((d) => d.uniqueCode === socket.code);
    if (!device || device.org !== org) continue;
    const signalid = crypto.randomUUID();
    events.push({ signalid, deviceCode: device.uniqueCode, campaignId: campaign.campaignId, acknowledged: false });
    const event = JSON.stringify({ type: 'SIGNAGE_CAMPAIGN_UPDATED', signalid, payload: campaign });
    socket.send(JSON.stringify({ type: 1, target: 'DEVICE_EVENT', arguments: [event] }) + RS);
    pushed++;
  }
  return [200, ok({ pushed })];
}

function negotiate() {
  return [200, { connectionId: crypto.randomUUID(), connectionToken: crypto.randomUUID(), negotiateVersion: 1,
    availableTransports: [{ transport: 'WebSockets', transferFormats: ['Text', 'Binary'] }] }];
}

// ---- WebSockets (RFC 6455), just what the hub needs: unfragmented text and binary messages.
function upgrade(req, socket, url) {
  if (url.pathname !== '/hubs/device' || !req.headers['sec-websocket-key']) return socket.destroy();
  const accept = crypto.createHash('sha1').update(req.headers['sec-websocket-key'] + '258EAFA5-E914-47DA-95CA-C5AB0DC85B11').digest('base64');
  socket.write('HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n' +
    `Sec-WebSocket-Accept: ${accept}\r\n\r\n`);
  const frame = (opcode, payload) => {
    const len = payload.length;
    const head = len < 126 ? Buffer.from([0x80 | opcode, len])
      : len < 65536 ? Buffer.from([0x80 | opcode, 126, len >> 8, len & 255])
      : Buffer.concat([Buffer.from([0x80 | opcode, 127]), (() => { const b = Buffer.alloc(8); b.writeBigUInt64BE(BigInt(len)); return b; })()]);
    if (!socket.destroyed) socket.write(Buffer.concat([head, payload]));
  };
  const conn = { code: url.searchParams.get('code'), send: (text) => frame(1, Buffer.from(text)), close: () => socket.end() };
  let pending = Buffer.alloc(0);
  let text = '';
  let handshaken = false;
  const ping = setInterval(() => handshaken && conn.send(JSON.stringify({ type: 6 }) + RS), 10000);
  const closed = () => { clearInterval(ping); sockets.delete(conn); };
  socket.on('close', closed);
  socket.on('error', closed);
  socket.on('data', (chunk) => {
    pending = Buffer.concat([pending, chunk]);
    for (;;) {
      if (pending.length < 2) return;
      const opcode = pending[0] & 15;
      let len = pending[1] & 127;
      let offset = 2;
      if (len === 126) { if (pending.length < 4) return; len = pending.readUInt16BE(2); offset = 4; }
      else if (len === 127) { if (pending.length < 10) return; len = Number(pending.readBigUInt64BE(2)); offset = 10; }
      const masked = (pending[1] & 128) !== 0;
      const mask = masked ? pending.subarray(offset, offset + 4) : null;
      offset += masked ? 4 : 0;
      if (pending.length < offset + len) return;
      const payload = Buffer.from(pending.subarray(offset, offset + len));
      if (mask) for (let i = 0; i < payload.length; i++) payload[i] ^= mask[i % 4];
      pending = pending.subarray(offset + len);
      if (opcode === 8) { frame(8, payload.subarray(0, 2)); socket.end(); return; }
      if (opcode === 9) { frame(10, payload); continue; }
      if (opcode !== 0 && opcode !== 1 && opcode !== 2) continue;
      text += payload.toString('utf8');
      let end;
      while ((end = text.indexOf(RS)) >= 0) {
        const message = JSON.parse(text.slice(0, end));
        text = text.slice(end + 1);
        if (!handshaken) {
          handshaken = true;
          conn.send(message.protocol === 'json' ? '{}' + RS : JSON.stringify({ error: 'Solo el protocolo json' }) + RS);
          sockets.add(conn);
        } else if (message.type === 1 && message.target === 'ConsumeEvent') {
          const event = events.find((e) => e.signalid === message.arguments[0] && e.deviceCode === conn.code);
          if (event) event.acknowledged = true;
        } else if (message.type === 7) {
          socket.end();
        }
      }
    }
  });
}

const server = http.createServer((req, res) => {
  const url = new URL(req.url, `http://${req.headers.host}`);
  const base = `http://${req.headers.host}`;
  let raw = '';
  req.on('data', (c) => (raw += c));
  req.on('end', () => {
    let body = {};
    try { body = raw ? JSON.parse(raw) : {}; } catch (e) { return reply(res, 400, fail('JSON no válido')); }
    const route = `${req.method} ${url.pathname}`;
    const api = '/api/public/signage/player/';
    const [status, answer] =
      route === `POST ${api}register-standalone` ? register(body)
      : route === `GET ${api}claim-status` ? claimStatus(url.searchParams, base)
      : route === `GET ${api}bootstrap` ? bootstrap(url.searchParams, base)
      : route === 'POST /hubs/device/negotiate' ? negotiate()
      : route === 'POST /dashboard/claim' ? claim(body)
      : route === 'PUT /dashboard/campaign' ? setCampaign(url.searchParams, body)
      : route === 'GET /dashboard/acks' ? [200, ok(events)]
      : [404, fail('No encontrado')];
    reply(res, status, answer);
  });
});

function reply(res, status, answer) {
  res.writeHead(status, { 'Content-Type': 'application/json; charset=utf-8' });
  res.end(JSON.stringify(answer));
}

server.on('upgrade', (req, socket) => upgrade(req, socket, new URL(req.url, `http://${req.headers.host}`)));
server.listen(port, '127.0.0.1', () => console.log(`signage backend stand-in on http://127.0.0.1:${port}`));
