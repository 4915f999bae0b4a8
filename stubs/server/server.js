// Stand-in for the exchange's servers, used by the app's tests and by the start command.
//
// The app sends every server address to one base (JVM property exchange.url), so all hosts
// (profile, trade, wallet, socket, ipinfo, api) land here by path. State is in memory only;
// POST /__reset clears it. Codes that would go out by SMS or mail are written to an outbox
// instead: logged as "OUTBOX to=... code=... purpose=..." and listed by GET /__outbox.
//
// Reply conventions follow what each screen reads: HTTP 200 with {status: "1"|"0", message}
// (plus responseCode "success"/"failure" or success "true"/"false" where a screen reads those).
// Only malformed input gets a non-200: a bad JSON body 400, a bad kb-token 401, no route 404.
//
// Run: node server.js [port]   (or PORT=...; default 8095; 0 picks a free port)

'use strict';
const crypto = require('crypto');
const fs = require('fs');
const http = require('http');
const path = require('path');
const express = require('express');
const { Server } = require('socket.io');

const CODE_TTL_MS = 10 * 60 * 1000; // codes, pending logins and reset permissions
const MAX_PIN_TRIES = 5;
const HUB_PATH = '/clients/socketio/hubs/kbx_trade_hub';

// ---------- reference data (not per request) ----------

// id 99 is India: SignupActivity applies its 10-digit mobile rule to country id "99".
const COUNTRIES = [
  { id: '13', country_name: 'Australia', phonecode: '61' },
  { id: '18', country_name: 'Bangladesh', phonecode: '880' },
  { id: '38', country_name: 'Canada', phonecode: '1' },
  { id: '82', country_name: 'Germany', phonecode: '49' },
  { id: '99', country_name: 'India', phonecode: '91' },
  { id: '153', country_name: 'Nepal', phonecode: '977' },
  { id: '199', country_name: 'Singapore', phonecode: '65' },
  { id: '229', country_name: 'United Arab Emirates', phonecode: '971' },
  { id: '230', country_name: 'United Kingdom', phonecode: '44' },
  { id: '231', country_name: 'United States', phonecode: '1' },
];

// CMS pages, keyed by the slug the app asks for (Terms_ConditionActivity reads data[ntype]).
const CMS = {
  'terms-conditions': '<h3>Terms and Conditions</h3><p>By opening an account you agree to use the exchange lawfully, to keep your credentials secret and to accept that trades, once matched, are final.</p>',
  'privacy-policy': '<h3>Privacy Policy</h3><p>We keep your name, email, mobile number and KYC documents to run your account and to meet legal duties. We do not sell them.</p>',
  'about-us': '<h3>About Us</h3><p>A digital asset exchange for buying, selling and storing crypto against INR.</p>',
  'risk-disclosure': '<h3>Risk Disclosure</h3><p>Crypto asset prices are volatile; you may lose the money you trade.</p>',
};
const WITHDRAW_BLOCK_CONTENT =
  'For your security, withdrawals are blocked for 24 hours after a password or passcode change.';

// ---------- state ----------

let db;
function reset() {
  db = {
    accounts: new Map(),     // id -> account
    outbox: [],              // {to, code, purpose, time, ref, used}
    sessions: new Map(),     // token -> {userId, pinFails}
    pendingLogins: new Map(),// userId -> {device, expires}  (password checked, 2nd factor due)
    pendingDevices: new Map(),// dev_uid -> {userId, device, expires}
    resetAllowed: new Map(), // email -> expires  (reset code verified, new password due)
  };
}
reset();

const newId = () => crypto.randomBytes(12).toString('hex');
const now = () => Date.now();
const str = (v) => (v === undefined || v === null ? '' : String(v).trim());
const lower = (v) => str(v).toLowerCase();
const isEmail = (v) => /^[^\s@]+@[^\s@]+\.[^\s@]+$/.test(v);
const strongPassword = (p) =>
  p.length >= 8 && /[0-9]/.test(p) && /[a-z]/.test(p) && /[A-Z]/.test(p) && /[@#$%^&+=!~_.\-]/.test(p) && !/\s/.test(p);
const PASSWORD_RULE = 'Password must be a minimum of 8 characters in length and must contain at least one lowercase letter, one uppercase letter, one numeric digit, and one special character.';

function hashPassword(password, salt = crypto.randomBytes(16).toString('hex')) {
  return salt + ':' + crypto.scryptSync(password, salt, 32).toString('hex');
}
function checkPassword(password, stored) {
  const [salt, hash] = stored.split(':');
  const given = crypto.scryptSync(password, salt, 32);
  return crypto.timingSafeEqual(given, Buffer.from(hash, 'hex'));
}

const byEmail = (email) => [...db.accounts.values()].find((a) => a.email === lower(email));
const byMobile = (mobile) => [...db.accounts.values()].find((a) => a.mobile === str(mobile));
const byReferCode = (code) => [...db.accounts.values()].find((a) => a.refer_code === str(code).toUpperCase());

function createAccount(f) {
  const acc = {
    id: newId(),
    first_name: str(f.first_name),
    last_name: str(f.last_name),
    email: lower(f.email),
    password: hashPassword(String(f.password)),
    mobile: str(f.mobile ?? f.mobile_number),
    country: str(f.country),
    refer_code: crypto.randomBytes(4).toString('hex').toUpperCase(),
    referred_by: str(f.refer_code) ? byReferCode(f.refer_code).id : '',
    main_verification: ['0', '1', '2'].includes(str(f.main_verification)) ? str(f.main_verification) : '0',
    totp_secret: base32(crypto.randomBytes(20)),
    last_totp_step: 0,
    devices: [],
    pin: null,
    created: new Date().toISOString(),
  };
  db.accounts.set(acc.id, acc);
  return acc;
}

// ---------- outbox codes ----------

// A new code for (to, purpose, ref) replaces any earlier unused one.
function sendCode(to, purpose, ref = '', digits = 6) {
  for (const c of db.outbox) if (c.to === to && c.purpose === purpose && c.ref === ref) c.used = true;
  const code = String(crypto.randomInt(0, 10 ** digits)).padStart(digits, '0');
  const time = new Date().toISOString();
  db.outbox.push({ to, code, purpose, time, ref, used: false });
  console.log(`OUTBOX to=${to} code=${code} purpose=${purpose}`);
  return code;
}

// Accepts a code once: the unused, unexpired code for (to, purpose, ref), if it matches.
function takeCode(to, purpose, code, ref = '') {
  const hit = db.outbox.find((c) => !c.used && c.to === to && c.purpose === purpose && c.ref === ref &&
    c.code === str(code) && now() - Date.parse(c.time) < CODE_TTL_MS);
  if (hit) hit.used = true;
  return Boolean(hit);
}

// ---------- TOTP (RFC 6238: HMAC-SHA1, 30 s steps, 6 digits) ----------

const B32 = 'ABCDEFGHIJKLMNOPQRSTUVWXYZ234567';
function base32(buf) {
  let bits = '', out = '';
  for (const b of buf) bits += b.toString(2).padStart(8, '0');
  for (let i = 0; i + 5 <= bits.length; i += 5) out += B32[parseInt(bits.slice(i, i + 5), 2)];
  return out;
}
function unbase32(s) {
  let bits = '';
  for (const ch of s.replace(/=+$/, '').toUpperCase()) bits += B32.indexOf(ch).toString(2).padStart(5, '0');
  const bytes = [];
  for (let i = 0; i + 8 <= bits.length; i += 8) bytes.push(parseInt(bits.slice(i, i + 8), 2));
  return Buffer.from(bytes);
}
function totp(secret, step) {
  const msg = Buffer.alloc(8);
  msg.writeBigUInt64BE(BigInt(step));
  const h = crypto.createHmac('sha1', unbase32(secret)).update(msg).digest();
  const o = h[h.length - 1] & 0xf;
  return String((h.readUInt32BE(o) & 0x7fffffff) % 1e6).padStart(6, '0');
}
// Accepts the current step +-1, and each step only once per account (no replay).
function checkTotp(acc, code) {
  const cur = Math.floor(now() / 30000);
  for (const step of [cur - 1, cur, cur + 1]) {
    if (step > acc.last_totp_step && totp(acc.totp_secret, step) === str(code)) {
      acc.last_totp_step = step;
      return true;
    }
  }
  return false;
}

// ---------- sessions ----------

function startSession(acc) {
  const token = crypto.randomBytes(24).toString('hex');
  db.sessions.set(token, { userId: acc.id, pinFails: 0 });
  return token;
}
// The account whose live session is (user_id, token), or null.
function sessionAccount(body) {
  const s = db.sessions.get(str(body.token));
  return s && s.userId === str(body.user_id) ? db.accounts.get(s.userId) : null;
}
function endSessions(userId) {
  for (const [t, s] of db.sessions) if (s.userId === userId) db.sessions.delete(t);
}

// ---------- app ----------

const app = express();

// One lenient body parser: JSON whatever the content type says (some screens send "{}" as a
// form), else url-encoded form fields. Multipart bodies (uploads) are left unread for their route.
app.use(express.text({ type: (req) => !req.is('multipart/form-data'), limit: '2mb' }));
app.use((req, res, next) => {
  const raw = typeof req.body === 'string' ? req.body.trim() : '';
  let body = {};
  if (raw.startsWith('{')) {
    try { body = JSON.parse(raw); } catch { return res.status(400).json({ status: '0', message: 'Malformed JSON body' }); }
  } else if (raw) {
    body = Object.fromEntries(new URLSearchParams(raw));
  }
  req.body = body;
  next();
});

// kb-type: android is accepted and ignored. A kb-token, when sent, must be a well-formed,
// unexpired HS256 JWT (its signature cannot be checked: the app's key is not in the tree).
app.use((req, res, next) => {
  const t = req.get('kb-token');
  if (t === undefined) return next();
  try {
    const [h, p, sig] = t.split('.');
    const header = JSON.parse(Buffer.from(h, 'base64url').toString());
    const payload = JSON.parse(Buffer.from(p, 'base64url').toString());
    if (header.alg !== 'HS256' || !sig || typeof payload.exp !== 'number') throw new Error('shape');
    if (payload.exp * 1000 < now() - 5000) return res.status(401).json({ status: '0', message: 'kb-token expired' });
  } catch {
    return res.status(401).json({ status: '0', message: 'Invalid kb-token' });
  }
  next();
});

// Areas may watch requests ahead of every route: app.locals.watchers holds fn(req, res) (e.g. the
// security area records sign-ins from the login replies).
app.locals.watchers = [];
app.use((req, res, next) => { for (const fn of app.locals.watchers) fn(req, res); next(); });

const ok = (res, fields) => res.json({ status: '1', ...fields });
const fail = (res, message, fields) => res.json({ status: '0', message, ...fields });

// ----- reference endpoints -----

app.get('/getipinfo/', (req, res) => {
  res.json({ ip: String(req.socket.remoteAddress || '').replace(/^::ffff:/, '') });
});

app.get('/user/getCountry', (req, res) => ok(res, { message: COUNTRIES }));

// Terms_ConditionActivity reads data[ntype]; AboutusActivity lists the keys of data.
// The app sends "{}", so all pages come back unless a type/ntype is asked for.
app.post('/user/cmsList', (req, res) => {
  const want = str(req.body.type || req.body.ntype);
  if (!want) return ok(res, { message: 'CMS list', data: CMS });
  if (!CMS[want]) return fail(res, 'Content not found');
  ok(res, { message: 'CMS content', data: { [want]: CMS[want] } });
});

// Retrofit withdrawNotes (form field user_id, often ""): reads data.withdraw_block_content.
app.post('/user/manage_static_content', (req, res) => {
  ok(res, { message: 'Static content', data: { withdraw_block_content: WITHDRAW_BLOCK_CONTENT } });
});

// ----- sign up -----

// Checks a sign-up form; returns an error message or ''.
function signupError(b) {
  if (!str(b.first_name)) return 'First name is required';
  if (!str(b.last_name)) return 'Last name is required';
  if (!isEmail(lower(b.email))) return 'Please enter a valid email address';
  const pw = b.password === undefined ? '' : String(b.password);
  if (!pw) return 'Password is required';
  if (pw !== String(b.cpassword ?? '')) return 'Password and confirm password do not match';
  if (!strongPassword(pw)) return PASSWORD_RULE;
  const country = COUNTRIES.find((c) => c.id === str(b.country));
  if (!country) return 'Please select a valid country';
  const mobile = str(b.mobile_number);
  if (!/^[0-9]{5,15}$/.test(mobile)) return 'Please enter a valid mobile number';
  if (country.id === '99' && mobile.length !== 10) return 'Please enter a valid 10 digit mobile number';
  if (byEmail(b.email)) return 'Email already exists';
  if (byMobile(mobile)) return 'Mobile number already exists';
  if (str(b.refer_code) && !byReferCode(b.refer_code)) return 'Invalid referral code';
  return '';
}
// type "Email" sends to the email address; anything else (or none, the first send) to the mobile.
const signupChannel = (b) => (lower(b.type) === 'email' ? 'Email' : 'Mobile');
const signupRef = (b) => lower(b.email) + '|' + str(b.mobile_number);

app.post('/auth/send_reg_mbl_otp', (req, res) => {
  const b = req.body;
  const err = signupError(b);
  if (err) return fail(res, err, { responseCode: 'failure' });
  const channel = signupChannel(b);
  const to = channel === 'Email' ? lower(b.email) : str(b.mobile_number);
  sendCode(to, 'signup', signupRef(b));
  ok(res, {
    responseCode: 'success',
    redirection: channel,
    message: channel === 'Email' ? 'OTP sent to your email address' : 'OTP sent to your mobile number',
  });
});

app.post('/auth/register_otp', (req, res) => {
  const b = req.body;
  const err = signupError(b);
  if (err) return fail(res, err);
  const to = signupChannel(b) === 'Email' ? lower(b.email) : str(b.mobile_number);
  if (!takeCode(to, 'signup', b.mobile_otp, signupRef(b))) return fail(res, 'Invalid or expired OTP');
  createAccount(b);
  ok(res, { message: 'Registration successful. Please login to continue.' });
});

// ----- log in -----

const deviceOf = (b) => str(b.device_key) || str(b.deviceToken) || str(b.device_model) || 'unknown';

app.post('/auth/login_new', (req, res) => {
  const b = req.body;
  const who = str(b.usernameOrEmail);
  const pw = b.password === undefined ? '' : String(b.password);
  if (!who || !pw) return fail(res, 'Please enter your email and password');
  const acc = byEmail(who) || byMobile(who);
  if (!acc || !checkPassword(pw, acc.password)) return fail(res, 'Invalid login credentials!');

  const device = deviceOf(b);
  if (!acc.devices.includes(device)) {
    const dev_uid = newId();
    db.pendingDevices.set(dev_uid, { userId: acc.id, device, expires: now() + CODE_TTL_MS });
    sendCode(acc.email, 'device', dev_uid);
    return ok(res, {
      message: 'New device detected. Enter the device authentication code sent to your registered email.',
      appmaintenance: '0',
      data: { dev_verify_status: 'true', dev_uid },
    });
  }

  const common = { appmaintenance: '0', id: acc.id, userId: acc.id, main_verification: acc.main_verification,
    data: { dev_verify_status: 'false', dev_uid: '' } };
  if (acc.main_verification === '0') {
    return ok(res, { ...common, message: 'Login successful', token: startSession(acc) });
  }
  db.pendingLogins.set(acc.id, { device, expires: now() + CODE_TTL_MS });
  if (acc.main_verification === '2') {
    sendCode(acc.email, 'login');
    return ok(res, { ...common, message: 'Login code sent to your registered email' });
  }
  ok(res, { ...common, message: 'Enter the code from your authenticator app' });
});

app.post('/auth/device_tfalogin', (req, res) => {
  const b = req.body;
  const p = db.pendingDevices.get(str(b.de_usr_id));
  const no = { data: { dev_verify_status: 'false' } };
  if (!p || p.expires < now()) return fail(res, 'Device verification expired, please login again', no);
  const acc = db.accounts.get(p.userId);
  if (!takeCode(acc.email, 'device', b.de_usr_otp, str(b.de_usr_id))) return fail(res, 'Invalid device authentication code', no);
  db.pendingDevices.delete(str(b.de_usr_id));
  if (!acc.devices.includes(p.device)) acc.devices.push(p.device);
  ok(res, { message: 'Device verified successfully', data: { dev_verify_status: 'true' } });
});

// Second factor after login_new: authenticator code (main_verification "1") or the mailed
// login code ("2"). Needs a login whose password was checked in the last 10 minutes.
app.post('/auth/tfalogin_new', (req, res) => {
  const b = req.body;
  const userId = str(b.user_id);
  const p = db.pendingLogins.get(userId);
  const acc = db.accounts.get(userId);
  if (!p || !acc || p.expires < now()) return fail(res, 'Login session expired, please login again', { token: '' });
  if (!/^[0-9]{6}$/.test(str(b.otpcode))) return fail(res, 'Please enter a valid 6 digit code', { token: '' });
  const good = acc.main_verification === '1' ? checkTotp(acc, b.otpcode)
    : takeCode(acc.email, 'login', b.otpcode);
  if (!good) return fail(res, 'Invalid verification code', { token: '' });
  db.pendingLogins.delete(userId);
  ok(res, { message: 'Login successful', id: acc.id, user_id: acc.id, token: startSession(acc) });
});

// WITHDRAW_OTP: mails a code. type "login" is the login email-code resend (no session yet:
// needs a pending login); other types (tfa, withdraw, ...) need a live session.
app.post('/user/resend_2fa_verify', (req, res) => {
  const b = req.body;
  const type = str(b.type) || 'verify';
  let acc;
  if (type === 'login') {
    const p = db.pendingLogins.get(str(b.user_id));
    acc = db.accounts.get(str(b.user_id));
    if (!p || !acc || p.expires < now()) return fail(res, 'Login session expired, please login again');
    if (acc.main_verification !== '2') return fail(res, 'Please use the code from your authenticator app');
  } else {
    acc = sessionAccount(b);
    if (!acc) return fail(res, 'Invalid Token');
  }
  sendCode(acc.email, type);
  ok(res, { message: 'Verification code sent to your registered email' });
});

// ----- passcode (pin) and fingerprint -----

// CreatePinActivity posts the new 4-digit pin here after login; verifyPasscode checks it.
app.post('/user/createPasscode', (req, res) => {
  const acc = sessionAccount(req.body);
  if (!acc) return fail(res, 'Invalid Token');
  if (!/^[0-9]{4}$/.test(str(req.body.pin))) return fail(res, 'Passcode must be 4 digits');
  acc.pin = hashPassword(str(req.body.pin));
  ok(res, { message: 'Passcode created successfully' });
});

// "Invalid Token" and "Sorry, Please Try again!" make the screen log out.
app.post('/user/verifyPasscode', (req, res) => {
  const acc = sessionAccount(req.body);
  if (!acc) return fail(res, 'Invalid Token');
  const s = db.sessions.get(str(req.body.token));
  if (!acc.pin) return fail(res, 'Passcode not set, please create your passcode');
  if (!checkPassword(str(req.body.pin), acc.pin)) {
    if (++s.pinFails >= MAX_PIN_TRIES) {
      db.sessions.delete(str(req.body.token));
      return fail(res, 'Sorry, Please Try again!');
    }
    return fail(res, `Invalid passcode, ${MAX_PIN_TRIES - s.pinFails} attempts left`);
  }
  s.pinFails = 0;
  ok(res, { message: 'Passcode verified successfully' });
});

// Mails a new 4-digit passcode to the account's address and makes it the account's passcode.
app.post('/user/forgotPasscode', (req, res) => {
  const email = lower(req.body.email);
  if (!isEmail(email)) return fail(res, 'Please enter a valid email address');
  const acc = byEmail(email);
  if (!acc) return fail(res, 'Email is not registered');
  acc.pin = hashPassword(sendCode(acc.email, 'passcode', '', 4));
  ok(res, { message: 'A new passcode has been sent to your email' });
});

// FingerprintHelper reads responseCode "success"; message "Invalid User" means session expired.
app.post('/user/verify_finger', (req, res) => {
  const acc = sessionAccount(req.body);
  if (!acc) return fail(res, 'Invalid User', { responseCode: 'failure' });
  if (str(req.body.access) !== 'true') return fail(res, 'Fingerprint not recognised', { responseCode: 'failure' });
  ok(res, { responseCode: 'success', message: 'Fingerprint verified' });
});

// ----- forgot / reset password -----

app.post('/auth/forgotpassword', (req, res) => {
  const email = lower(req.body.email);
  if (!isEmail(email)) return fail(res, 'Please enter a valid email address');
  const acc = byEmail(email);
  if (!acc) return fail(res, 'Email is not registered');
  sendCode(acc.email, 'reset');
  ok(res, { message: 'Password reset code sent to your email' });
});

// Api.VERIFY_RESET_CODE (VerifyResetEmail): {email, otp}; reads getString("success") == "true"
// and message (success is sent as a string: a plain-Java org.json getString rejects booleans).
app.post('/auth/verify_reset_code', (req, res) => {
  const email = lower(req.body.email);
  if (!takeCode(email, 'reset', req.body.otp)) return fail(res, 'Invalid or expired code', { success: 'false' });
  db.resetAllowed.set(email, now() + CODE_TTL_MS);
  ok(res, { success: 'true', message: 'Code verified, please set your new password' });
});

// ResetPasswordActivity posts {email, password} after VerifyResetEmail; a body that carries the
// code itself (otp or code) is accepted without that step.
app.post('/resetpassword', (req, res) => {
  const b = req.body;
  const email = lower(b.email);
  const acc = byEmail(email);
  const pw = b.password === undefined ? '' : String(b.password);
  if (!acc) return fail(res, 'Email is not registered', { success: 'false' });
  if (!strongPassword(pw)) return fail(res, PASSWORD_RULE, { success: 'false' });
  const code = str(b.otp || b.code);
  const allowed = code ? takeCode(email, 'reset', code) : (db.resetAllowed.get(email) || 0) > now();
  if (!allowed) return fail(res, 'Reset code not verified or expired, please request a new one', { success: 'false' });
  db.resetAllowed.delete(email);
  acc.password = hashPassword(pw);
  endSessions(acc.id);
  db.pendingLogins.delete(acc.id);
  ok(res, { success: 'true', message: 'Password updated successfully. Please login.' });
});

// ----- test helpers (not used by the app) -----

app.post('/__reset', (req, res) => { reset(); resets.forEach((fn) => fn()); res.json({ status: '1', message: 'reset' }); });

app.get('/__outbox', (req, res) => {
  res.json(db.outbox
    .filter((c) => (!req.query.to || c.to === req.query.to) && (!req.query.purpose || c.purpose === req.query.purpose))
    .map(({ to, code, purpose, time }) => ({ to, code, purpose, time })));
});

const accountView = (a) => ({
  id: a.id, email: a.email, mobile: a.mobile, country: a.country, first_name: a.first_name,
  last_name: a.last_name, refer_code: a.refer_code, main_verification: a.main_verification,
  totp_secret: a.totp_secret, devices: a.devices, pin_set: Boolean(a.pin),
});

// Creates an account directly (body as the sign-up form, plus main_verification and an optional
// list of already trusted devices). The password rules of sign-up are not applied here.
app.post('/__account', (req, res) => {
  const b = req.body;
  if (!isEmail(lower(b.email)) || !str(b.password)) return res.status(400).json({ error: 'email and password required' });
  if (byEmail(b.email)) return res.status(409).json({ error: 'email exists' });
  if (str(b.mobile) && byMobile(b.mobile)) return res.status(409).json({ error: 'mobile exists' });
  const acc = createAccount({ ...b, refer_code: '' });
  if (Array.isArray(b.devices)) acc.devices.push(...b.devices.map(String));
  res.json(accountView(acc));
});

app.get('/__accounts/:email', (req, res) => {
  const acc = byEmail(req.params.email);
  acc ? res.json(accountView(acc)) : res.status(404).json({ error: 'no such account' });
});

// Changes main_verification ("0"/"1"/"2") and/or adds trusted devices.
app.post('/__accounts/:email', (req, res) => {
  const acc = byEmail(req.params.email);
  if (!acc) return res.status(404).json({ error: 'no such account' });
  const mv = str(req.body.main_verification);
  if (mv && !['0', '1', '2'].includes(mv)) return res.status(400).json({ error: 'main_verification must be 0, 1 or 2' });
  if (mv) acc.main_verification = mv;
  if (Array.isArray(req.body.devices)) acc.devices.push(...req.body.devices.map(String));
  res.json(accountView(acc));
});

// ---------- HTTP + Socket.IO ----------

const server = http.createServer(app);
// Two Socket.IO servers share the HTTP server: the default path (P2P / L2 update sockets) and
// the trade hub path. Neither drops upgrades meant for the other.
const io = new Server(server, { destroyUpgrade: false });
const hub = new Server(server, { path: HUB_PATH, destroyUpgrade: false });

// Each job area (areas/*.js) adds its routes and socket events: module.exports = (ctx) => {...}.
// ctx.db() is the current state; ctx.onReset(fn) (re)builds an area's own state on /__reset.
const resets = [];
const ctx = {
  app, io, hub, db: () => db, onReset: (fn) => { resets.push(fn); fn(); },
  ok, fail, str, lower, newId, now, isEmail, sessionAccount, sendCode, takeCode, checkTotp, checkPassword, hashPassword,
  byEmail, accountView,
};
for (const f of fs.readdirSync(path.join(__dirname, 'areas')).filter((f) => f.endsWith('.js')).sort()) {
  require('./areas/' + f)(ctx);
}

app.use((req, res) => res.status(404).json({ status: '0', message: `No route ${req.method} ${req.path}` }));

const port = Number(process.env.PORT || process.argv[2] || 8095);
server.listen(port, '127.0.0.1', () => {
  console.log(`stub listening on ${server.address().port}`);
});
