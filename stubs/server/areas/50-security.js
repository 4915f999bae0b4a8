// Security and settings: password and passcode changes, 2FA with an authenticator
// app or mailed codes, adding a mobile number, deleting the account, logout, the activity log,
// currency preference, notification toggles, the fee schedule and the trade report.
//
// The account's second factor is server.js's acc.main_verification, which auth/login_new reads:
// "0" none, "1" authenticator (TOTP with acc.totp_secret), "2" a code mailed at each login.
// user/twofactor switches "0" <-> "1" with a TOTP code; user/mail_verify_check_code switches
// "0" <-> "2" with a mailed code (purpose "tfa", the same one user/resend_2fa_verify type "tfa"
// sends). One has to be switched off before the other is switched on, as SecurityTFA leads.
//
// Sign-ins are recorded from the replies of auth/login_new and auth/tfalogin_new through
// server.js's app.locals.watchers (a login that hands out a token is "Login Success"; a wrong
// password for an existing account "Login Failed"), with the ipAddress the app sends (else the
// peer address). Password / passcode / 2FA / mobile changes and logouts are recorded too.
//
// Helpers put on ctx for other areas:
//   ctx.activity.add(userId, status, req?, ip?)  adds a row to the account's activity log
//   ctx.prefs(userId) -> {currency, notifications: {new_device_login, quicktrade}}  (the settings)
//   ctx.userTrades.all()       every trade with a signed-up account on a side: {pair "BTC_INR", price,
//                              amount, side (taker's), buyerId, sellerId, time}, oldest first
//   ctx.userTrades.onTrade(fn) fn(trade) on each new such trade
//   ctx.userTrades.view(t, userId) -> {p, side, role maker|taker, value (quote), fee, feeCurrency}
//   (ctx.markets.recordTrade is wrapped here to collect them.)
//
// Fields kept on the account object (server.js's): security_changed_at (ms of the last password
// or passcode change: the 24 h withdrawal block that manage_static_content announces),
// mobile (changed by add mobile).
'use strict';

const PASSWORD_RULE = 'Password must be a minimum of 8 characters in length and must contain at least one lowercase letter, one uppercase letter, one numeric digit, and one special character.';
const strongPassword = (p) =>
  p.length >= 8 && /[0-9]/.test(p) && /[a-z]/.test(p) && /[A-Z]/.test(p) && /[@#$%^&+=!~_.\-]/.test(p) && !/\s/.test(p);
const LOG_MAX = 500; // rows kept per account

module.exports = (ctx) => {
  const { app, ok, fail, str, lower, now } = ctx;
  const db = () => ctx.db();
  const account = (req) => (ctx.userAccount ? ctx.userAccount(req) : ctx.sessionAccount(req.body || {}));
  const time = (ms) => new Date(ms).toISOString().replace('T', ' ').slice(0, 19);

  let logs;      // userId -> [{time, ip, status, device}] newest last
  let prefs;     // userId -> {currency, notifications}
  let loginIps;  // userId -> ip sent with the password step (tfalogin_new sends none)
  let userTrades;// trades with a signed-up account on either side: {pair, price, amount, side, buyerId, sellerId, time}
  ctx.onReset(() => { logs = new Map(); prefs = new Map(); loginIps = new Map(); userTrades = []; });

  const ipOf = (req) => str((req.body || {}).ipAddress) || String(req.socket.remoteAddress || '').replace(/^::ffff:/, '');
  function addLog(userId, status, req, ip) {
    if (!logs.has(userId)) logs.set(userId, []);
    const l = logs.get(userId);
    l.push({ time: now(), ip: ip || (req ? ipOf(req) : ''), status, device: req ? str(req.body.device_model) || str(req.get('kb-type')) : '' });
    if (l.length > LOG_MAX) l.splice(0, l.length - LOG_MAX);
  }
  const prefsOf = (userId) => {
    if (!prefs.has(userId)) prefs.set(userId, { currency: 'INR', notifications: { new_device_login: '1', quicktrade: '0' } });
    return prefs.get(userId);
  };
  ctx.activity = { add: addLog };
  ctx.prefs = prefsOf;

  const endSessions = (userId) => { for (const [t, s] of db().sessions) if (s.userId === userId) db().sessions.delete(t); };
  const byMobile = (m) => [...db().accounts.values()].find((a) => a.mobile === m);

  // ---------- sign-ins (watched login replies) ----------

  app.locals.watchers.push((req, res) => {
    if (req.method !== 'POST' || !['/auth/login_new', '/auth/tfalogin_new'].includes(req.path)) return;
    const json = res.json.bind(res);
    res.json = (body) => {
      try {
        const b = req.body || {};
        if (req.path === '/auth/login_new') {
          const who = str(b.usernameOrEmail);
          const acc = ctx.byEmail(who) || byMobile(who);
          if (acc && body.status === '1') loginIps.set(acc.id, ipOf(req));
          if (acc && body.status === '1' && body.token) addLog(acc.id, 'Login Success', req);
          if (acc && body.status === '0' && /credentials/i.test(str(body.message))) addLog(acc.id, 'Login Failed', req);
        } else {
          const acc = db().accounts.get(str(b.user_id));
          if (acc && body.status === '1' && body.token) {
            addLog(acc.id, 'Login Success', req, loginIps.get(acc.id));
          } else if (acc && body.status === '0' && /invalid verification/i.test(str(body.message))) {
            addLog(acc.id, 'Login Failed (2FA code)', req);
          }
        }
      } catch (e) { console.error('security watcher', e); }
      return json(body);
    };
  });

  // ---------- password, passcode ----------

  // CHANGE_PASWORD {currentpassword, password, cpassword}: ChangePassword reads status and shows
  // message; on "1" it opens LoginActivity, so every session of the account ends here.
  app.post('/user/change_password', (req, res) => {
    const acc = account(req);
    if (!acc) return fail(res, 'Invalid Token');
    const b = req.body;
    const cur = b.currentpassword === undefined ? '' : String(b.currentpassword);
    const pw = b.password === undefined ? '' : String(b.password);
    if (!cur) return fail(res, 'Please enter your current password');
    if (!ctx.checkPassword(cur, acc.password)) return fail(res, 'Current password is incorrect');
    if (!pw) return fail(res, 'Please enter a new password');
    if (pw !== String(b.cpassword ?? '')) return fail(res, 'Password and confirm password do not match');
    if (!strongPassword(pw)) return fail(res, PASSWORD_RULE);
    if (pw === cur) return fail(res, 'New password must be different from the current password');
    acc.password = ctx.hashPassword(pw);
    acc.security_changed_at = now();
    addLog(acc.id, 'Password Changed', req);
    endSessions(acc.id);
    db().pendingLogins.delete(acc.id);
    ok(res, { message: 'Password changed successfully. Please login again.' });
  });

  // CHANGEPASSCODE {pin (the old one), new_pin}: ChangePasscode reads status and message.
  app.post('/user/change_passcode', (req, res) => {
    const acc = account(req);
    if (!acc) return fail(res, 'Invalid Token');
    const oldPin = str(req.body.pin);
    const newPin = str(req.body.new_pin);
    if (!acc.pin) return fail(res, 'Passcode not set, please create your passcode');
    if (!/^[0-9]{4}$/.test(oldPin)) return fail(res, 'Please enter your 4 digit old passcode');
    if (!/^[0-9]{4}$/.test(newPin)) return fail(res, 'New passcode must be 4 digits');
    if (!ctx.checkPassword(oldPin, acc.pin)) return fail(res, 'Old passcode is incorrect');
    if (oldPin === newPin) return fail(res, 'New passcode must be different from the old passcode');
    acc.pin = ctx.hashPassword(newPin);
    acc.security_changed_at = now();
    addLog(acc.id, 'Passcode Changed', req);
    ok(res, { message: 'Passcode changed successfully' });
  });

  // ---------- 2FA ----------

  const origin = (req) => `${req.protocol}://${req.get('host')}`;
  const otpauth = (acc) => `otpauth://totp/Exchange:${encodeURIComponent(acc.email)}?secret=${acc.totp_secret}&issuer=Exchange`;

  // TFA_DETAILS for the authenticator (types other than bank/all/upi, which the funds area
  // answers): TFA_VerificationActivity reads message.randcode ("1" = enabled), secret_code and
  // tfa_url (the QR image of the otpauth URI, drawn by the funds area's QR route).
  app.post('/user/user_tfadetails', (req, res) => {
    const acc = account(req);
    if (!acc) return fail(res, 'Invalid Token');
    ok(res, {
      message: {
        randcode: acc.main_verification === '1' ? '1' : '0',
        secret_code: acc.totp_secret,
        tfa_url: `${origin(req)}/account/qr/${encodeURIComponent(otpauth(acc))}.png`,
        otpauth_url: otpauth(acc),
      },
      tfa_status: acc.main_verification === '1' ? '1' : '0',
    });
  });

  // VERIFY_TFA {otp, status "1" enable | "0" disable}: reads status, message, tfastatus.
  app.post('/user/twofactor', (req, res) => {
    const acc = account(req);
    const no = (m) => fail(res, m, { responseCode: 'failure', tfastatus: acc && acc.main_verification === '1' ? '1' : '0' });
    if (!acc) return no('Invalid Token');
    const want = str(req.body.status);
    if (!['0', '1'].includes(want)) return no('Invalid request');
    if (!/^[0-9]{6}$/.test(str(req.body.otp))) return no('Please enter a valid 6 digit code');
    if (want === '1') {
      if (acc.main_verification === '1') return no('Two factor authentication is already enabled');
      if (acc.main_verification === '2') return no('Please disable email verification first');
    } else if (acc.main_verification !== '1') {
      return no('Two factor authentication is not enabled');
    }
    if (!ctx.checkTotp(acc, req.body.otp)) return no('Invalid 2FA code');
    acc.main_verification = want;
    addLog(acc.id, want === '1' ? '2FA Enabled' : '2FA Disabled', req);
    ok(res, { responseCode: 'success', tfastatus: want,
      message: want === '1' ? 'Two factor authentication enabled successfully' : 'Two factor authentication disabled successfully' });
  });

  // Email verification as the login second factor ("2"). status "1" enables, "0" disables.
  function mailStep(acc, want) {
    if (!['0', '1'].includes(want)) return 'Invalid request';
    if (want === '1' && acc.main_verification === '2') return 'Email verification is already enabled';
    if (want === '1' && acc.main_verification === '1') return 'Please disable two factor authentication first';
    if (want === '0' && acc.main_verification !== '2') return 'Email verification is not enabled';
    return '';
  }
  // SEND_MAIL {status}: EmailVerifyActivity shows message.
  app.post('/user/mail_verify_send_code', (req, res) => {
    const acc = account(req);
    if (!acc) return fail(res, 'Invalid Token');
    const err = mailStep(acc, str(req.body.status));
    if (err) return fail(res, err);
    ctx.sendCode(acc.email, 'tfa');
    ok(res, { message: 'Verification code sent to your registered email' });
  });
  // VERIFY_MAIL {mail_otp, status}: reads status and message (closes on "1").
  app.post('/user/mail_verify_check_code', (req, res) => {
    const acc = account(req);
    if (!acc) return fail(res, 'Invalid Token');
    const want = str(req.body.status);
    const err = mailStep(acc, want);
    if (err) return fail(res, err);
    if (!/^[0-9]{6}$/.test(str(req.body.mail_otp))) return fail(res, 'Please enter a valid 6 digit code');
    if (!ctx.takeCode(acc.email, 'tfa', req.body.mail_otp)) return fail(res, 'Invalid or expired code');
    acc.main_verification = want === '1' ? '2' : '0';
    addLog(acc.id, want === '1' ? 'Email Verification Enabled' : 'Email Verification Disabled', req);
    ok(res, { message: want === '1' ? 'Email verification enabled successfully' : 'Email verification disabled successfully' });
  });

  // ---------- mobile number ----------

  // Indian accounts confirm the number with an OTP sent to it; others add it directly
  // (AddMobilePopup's country_flag says the same, but the account's country decides).
  const isIndia = (acc) => str(acc.country) === '99';
  function mobileError(acc, m) {
    if (!m) return 'Please enter your mobile number';
    if (isIndia(acc) ? !/^[0-9]{10}$/.test(m) : !/^[0-9]{5,15}$/.test(m)) {
      return isIndia(acc) ? 'Please enter a valid 10 digit mobile number' : 'Please enter a valid mobile number';
    }
    if (acc.mobile === m) return 'This mobile number is already on your account';
    if (byMobile(m)) return 'Mobile number already exists';
    return '';
  }
  // ADD_MOBILE_SEND_OTP {mobile_number}: reads status, message.
  app.post('/auth/generate_moblie_otp', (req, res) => {
    const acc = account(req);
    if (!acc) return fail(res, 'Invalid Token');
    const m = str(req.body.mobile_number);
    const err = mobileError(acc, m);
    if (err) return fail(res, err);
    ctx.sendCode(m, 'addmobile', acc.id);
    ok(res, { message: 'OTP sent to your mobile number' });
  });
  // ADD_MOBILE_SUBMIT {mobile_number, otp, country_flag}: reads status, message.
  app.post('/auth/add_mobile_otp_verify', (req, res) => {
    const acc = account(req);
    if (!acc) return fail(res, 'Invalid Token');
    const m = str(req.body.mobile_number);
    const err = mobileError(acc, m);
    if (err) return fail(res, err);
    if (isIndia(acc)) {
      if (!str(req.body.otp)) return fail(res, 'Please enter the OTP');
      if (!ctx.takeCode(m, 'addmobile', req.body.otp, acc.id)) return fail(res, 'Invalid or expired OTP');
    }
    acc.mobile = m;
    addLog(acc.id, 'Mobile Number Added', req);
    ok(res, { message: 'Mobile number added successfully', mobile: m });
  });

  // Older SMS chain (TFA_VerificationActivity -> VerifyPhoneActivity -> OTP_VerificationActivity).
  // VERIFY_PHONE {code, phone} (no session sent): texts a code to a registered number; reads
  // success and message.
  app.post('/user/verify_phone', (req, res) => {
    const m = str(req.body.phone);
    if (!/^[0-9]{5,15}$/.test(m)) return res.json({ success: 'false', message: 'Please enter a valid mobile number' });
    if (!byMobile(m)) return res.json({ success: 'false', message: 'Mobile number is not registered' });
    ctx.sendCode(m, 'smsverify');
    res.json({ success: 'true', message: 'OTP sent to your mobile number' });
  });
  // VALIDATE_PIN (Bearer) {secret (the code), sms}: checks the code texted to the account's
  // number; reads success "true" and message.
  app.post('/user/validate_pin', (req, res) => {
    const acc = account(req);
    if (!acc) return res.json({ success: 'false', message: 'Invalid User' });
    if (!/^[0-9]{6}$/.test(str(req.body.secret))) return res.json({ success: 'false', message: 'Please enter a valid 6 digit code' });
    if (!acc.mobile || !ctx.takeCode(acc.mobile, 'smsverify', req.body.secret)) {
      return res.json({ success: 'false', message: 'Invalid or expired OTP' });
    }
    acc.mobile_verified = true;
    addLog(acc.id, 'Mobile Number Verified', req);
    res.json({ success: 'true', message: 'Mobile number verified successfully' });
  });

  // ---------- delete account, logout ----------

  // DELETE_ACCOUNT: DeleteAccountActivity sends the login email and password (no token),
  // SettingsActivity the session. Reads responseCode "success"; message "Invalid User" sends
  // the screen to login. The account is removed: it can't sign in, and its sessions end.
  app.post('/auth/delete_account_request', (req, res) => {
    const b = req.body;
    const no = (m) => fail(res, m, { responseCode: 'failure' });
    let acc = account(req);
    if (!acc && (str(b.usernameOrEmail) || b.password !== undefined)) {
      const who = str(b.usernameOrEmail);
      const pw = b.password === undefined ? '' : String(b.password);
      if (!who || !pw) return no('Please enter your email and password');
      const found = ctx.byEmail(who) || byMobile(who);
      if (!found || (str(b.user_id) && str(b.user_id) !== found.id)) return no('Invalid login credentials!');
      if (!ctx.checkPassword(pw, found.password)) return no('Invalid password');
      acc = found;
    }
    if (!acc) return no('Invalid User');
    db().accounts.delete(acc.id);
    endSessions(acc.id);
    db().pendingLogins.delete(acc.id);
    for (const [k, p] of db().pendingDevices) if (p.userId === acc.id) db().pendingDevices.delete(k);
    addLog(acc.id, 'Account Deleted', req);
    ok(res, { responseCode: 'success', message: 'Your account has been deleted successfully' });
  });

  // LOGOUT {user_id, token}: reads responseCode "success"; the token is refused afterwards.
  app.post('/user/logout', (req, res) => {
    const acc = ctx.sessionAccount(req.body);
    if (!acc) return fail(res, 'Invalid User', { responseCode: 'failure' });
    db().sessions.delete(str(req.body.token));
    addLog(acc.id, 'Logout', req);
    ok(res, { responseCode: 'success', message: 'Logged out successfully' });
  });

  // ---------- activity log ----------

  // ACTIVITY_LOG {pagenumber (from 0), pageSize, search, sortBy "desc"|"asc"}: data[]{createdAt,
  // ipAddress, status}.
  app.post('/user/userhistory', (req, res) => {
    const acc = account(req);
    if (!acc) return fail(res, 'Invalid Token', { data: [] });
    const b = req.body;
    const size = Math.min(Math.max(parseInt(b.pageSize, 10) || 10, 1), 100);
    const page = Math.max(parseInt(b.pagenumber, 10) || 0, 0);
    const q = lower(b.search);
    let rows = (logs.get(acc.id) || []).filter((r) => !q || lower(r.status).includes(q) || r.ip.includes(q));
    rows = lower(b.sortBy) === 'asc' ? rows.slice() : rows.slice().reverse();
    ok(res, {
      message: 'Activity log', recordsTotal: String(rows.length),
      data: rows.slice(page * size, (page + 1) * size).map((r) => ({
        createdAt: time(r.time), ipAddress: r.ip, status: r.status, device: r.device,
      })),
    });
  });

  // ---------- currency preference, notification toggles ----------

  // The display currencies: those the app converts into, INR and USD (the pairs' price_inr and
  // price_usd, the funds' total_inr_value and total_usdt_value).
  const displayCurrencies = () => ['INR', 'USD'];

  // COINLIST (empty body): CurrencyPreferenceActivity reads currencies[].symbol.
  app.post('/auth/defaultCurrencyDetail', (req, res) => {
    ok(res, { responseCode: 'success', message: 'Currencies',
      currencies: displayCurrencies().map((c) => ({ symbol: c, currency_symbol: c })) });
  });

  // SAVECOIN {currency}: the adapter reads message.
  app.post('/user/defaultCurrencyUpdate', (req, res) => {
    const acc = account(req);
    if (!acc) return fail(res, 'Invalid Token', { responseCode: 'failure' });
    const cur = str(req.body.currency).toUpperCase();
    if (!displayCurrencies().includes(cur)) return fail(res, 'Please select a valid currency', { responseCode: 'failure' });
    prefsOf(acc.id).currency = cur;
    ok(res, { responseCode: 'success', message: `Default currency changed to ${cur}`, currency: cur });
  });

  // NOTIFICATIONS {type new_device_login | quicktrade, status 0|1}: reads responseCode, message.
  app.post('/user/changeNotificationsapi', (req, res) => {
    const acc = account(req);
    if (!acc) return fail(res, 'Invalid Token', { responseCode: 'failure' });
    const type = str(req.body.type);
    const status = str(req.body.status);
    const names = { new_device_login: 'New device login alerts', quicktrade: 'Quick trade' };
    if (!names[type]) return fail(res, 'Invalid notification type', { responseCode: 'failure' });
    if (!['0', '1'].includes(status)) return fail(res, 'Invalid status', { responseCode: 'failure' });
    prefsOf(acc.id).notifications[type] = status;
    ok(res, { responseCode: 'success', type, status, message: `${names[type]} ${status === '1' ? 'enabled' : 'disabled'}` });
  });

  // TERMS_CONDITION (GET): data.cms_data.meta_description, the terms page of user/cmsList
  // (server.js keeps the CMS pages; they are asked for here the way the app asks).
  app.get('/user/terms_condition', async (req, res) => {
    try {
      const r = await fetch(`http://127.0.0.1:${req.socket.localPort}/user/cmsList`, {
        method: 'POST', headers: { 'content-type': 'application/json' }, body: JSON.stringify({ type: 'terms-conditions' }) });
      const j = await r.json();
      const html = j.data && j.data['terms-conditions'];
      if (!html) return fail(res, 'Content not found');
      ok(res, { message: 'Terms and conditions', data: { cms_data: { title: 'Terms and Conditions', meta_description: html } } });
    } catch (e) {
      fail(res, 'Content not available');
    }
  });

  // ---------- fees ----------

  const fmt = (v, dp = 8) => {
    const s = Number(v).toFixed(dp);
    return s.includes('.') ? s.replace(/0+$/, '').replace(/\.$/, '') : s;
  };
  // INR limits: ctx.funds.inrWithdraw (areas/40-funds.js); the same figures if that is ever absent.
  const INR_FALLBACK = { fee: 10, min: 100, max: 200000, depmin: 100 };

  // TRADEFEE (GET): data.pair_details[] from the pairs' maker/taker rates; data.fees_details[] per
  // currency and network from the funds area's table.
  app.get('/account/get_dynamic_fees', (req, res) => {
    const pair_details = ctx.markets.pairs.map((p) => ({
      pair_name: p.name, min_amount: `${fmt(p.minTotal)} ${p.quote}`, maker_fee: String(p.maker), taker_fee: String(p.taker),
      status: '1',
    }));
    const fees_details = [];
    const coins = (ctx.funds && ctx.funds.coins) || {};
    for (const [sym, c] of Object.entries(coins)) {
      if (!c.networks || !c.networks.length) {
        const inr = (ctx.funds && ctx.funds.inrWithdraw) || INR_FALLBACK;
        fees_details.push({ assets: sym, currency: sym, network: '', fee: `${fmt(inr.fee)} ${sym}`, min: fmt(inr.min), max: fmt(inr.max),
          depmin: fmt(inr.depmin ?? INR_FALLBACK.depmin), deposit_status: 'Enabled', withdraw_status: 'Enabled' });
        continue;
      }
      for (const n of c.networks) {
        fees_details.push({
          assets: c.networks.length > 1 ? `${sym} (${n.choose_network})` : sym, currency: sym, network: n.choose_network,
          fee: `${fmt(n.fee, c.dp)} ${sym}`, min: fmt(n.min, c.dp), max: fmt(n.max, c.dp), depmin: fmt(c.min_deposit ?? 0, c.dp),
          deposit_status: n.deposit === false ? 'Disabled' : 'Enabled', withdraw_status: n.withdraw === false ? 'Disabled' : 'Enabled',
        });
      }
    }
    ok(res, { message: 'Fees', data: { pair_details, fees_details } });
  });

  // ---------- trades per account ----------

  // The account's trades are taken as the markets area records them (its recordTrade is wrapped
  // here; the trade area calls it through ctx.markets, so every match passes by). Kept for the
  // referral commissions and the contest leaderboards (ctx.userTrades).
  const mk = ctx.markets;
  const record = mk.recordTrade;
  const tradeHooks = [];
  mk.recordTrade = (t) => {
    const rec = record(t);
    if (rec.buyerId !== mk.MM_ID || rec.sellerId !== mk.MM_ID) {
      const p = mk.pairOf(t.pair);
      const row = { pair: p.key, price: rec.price, amount: rec.amount, side: rec.side, buyerId: rec.buyerId, sellerId: rec.sellerId, time: rec.time };
      userTrades.push(row);
      for (const fn of tradeHooks) { try { fn(row); } catch (e) { console.error('trade hook', e); } }
    }
    return rec;
  };
  // One trade as seen by one of its sides: role, fee (as the trade area charges it) and totals.
  function tradeFor(t, userId) {
    const p = mk.pairOf(t.pair);
    const side = t.buyerId === userId ? 'buy' : 'sell';
    const maker = side !== t.side;
    const rate = (maker ? p.maker : p.taker) / 100;
    const value = Number((t.price * t.amount).toFixed(8));
    const fee = Number(((side === 'buy' ? t.amount : value) * rate).toFixed(8));
    return { p, side, role: maker ? 'maker' : 'taker', value, fee, feeCurrency: side === 'buy' ? p.base : p.quote };
  }
  ctx.userTrades = { all: () => userTrades, onTrade: (fn) => tradeHooks.push(fn), view: tradeFor };

  // ---------- test helpers ----------

  app.get('/__activity/:email', (req, res) => {
    const acc = ctx.byEmail(req.params.email);
    if (!acc) return res.status(404).json({ error: 'no such account' });
    res.json({ log: (logs.get(acc.id) || []).map((r) => ({ createdAt: time(r.time), ipAddress: r.ip, status: r.status })),
      prefs: prefsOf(acc.id) });
  });
};
