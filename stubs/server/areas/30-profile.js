// Profile, picture and document uploads, and KYC.
//
// Uploads: POST /upload (multipart: part "path" = profile|kyc|bank|transaction|support, file part "file").
// The file is kept in memory under its SHA-256 and served back at
// /uploads/<path>/<sha256>.<ext>; that URL is the reply's message.imageurl and also its
// message.hash (the screens load the hash straight into an ImageView, and send it back as the
// *_hash / *_id fields of their forms, so it has to be a loadable URL).
//
// KYC: one record per account with its parts (id, pan, selfie, address, aml, auto), each
// Unverified -> Pending (submitted) -> Verified | Rejected (a reviewer: the /__kyc test hook, or
// HyperKYC's auto_approved / auto_declined result). Which parts an account needs follows its
// country (India or not) and its routing settings, the same ones the app reads from
// user/userStatus_new: indian_auto_kyc ("1": HyperKYC in SupportActivity), kycAdhaar_status
// ("1": IndianKYC with the Aadhaar OTP, "0": IndianKYC_Old), llaCitfuhs ("1": Shufti for
// non-Indian accounts). The Aadhaar OTP goes to the outbox with to = the Aadhaar number,
// purpose "aadhaar", ref = client_id.
//
// Helpers put on ctx for other areas:
//   ctx.uploads.resolve(value, path?) -> the stored upload a hash / imageurl names, or null
//   ctx.uploads.url(req, upload)      -> its URL on this server
//   ctx.placeholderPng(res)           -> answers with a small grey PNG (art the app loads)
//   ctx.kyc.text(userId)              -> "Unverified" | "Pending" | "Verified" | "Rejected"
//   ctx.kyc.name(userId)              -> the name KYC verified (PAN name, else the account's)
//   ctx.kyc.isIndia(acc)              -> the account's country is India
//   ctx.countryName(acc)              -> the account's country name
//   ctx.userAccount(req)              -> account of body {user_id, token}, or of a Bearer token
//                                        (with body user_id, when sent, matching it)

'use strict';
const crypto = require('crypto');

// Country names by id; the same ids as server.js's COUNTRIES (user/getCountry).
const COUNTRY_NAMES = {
  13: 'Australia', 18: 'Bangladesh', 38: 'Canada', 82: 'Germany', 99: 'India', 153: 'Nepal',
  199: 'Singapore', 229: 'United Arab Emirates', 230: 'United Kingdom', 231: 'United States',
};
const UPLOAD_PATHS = ['profile', 'kyc', 'bank', 'transaction', 'support'];
const MAX_UPLOAD = 5 * 1024 * 1024;
const AADHAAR_OTP_TTL_MS = 10 * 60 * 1000;
const MAX_AADHAAR_OTPS = 5;
const MAX_NAME_CHANGES = 3;
const PART_CODES = { Unverified: '0', Pending: '1', Verified: '2', Rejected: '3' };

// AML choices (IndianKYC and SupportActivity fill their spinners from these).
const OCCUPATIONS = ['Salaried', 'Self Employed', 'Business', 'Professional', 'Student', 'Retired', 'Homemaker', 'Other'];
const FUND_SOURCES = ['Salary', 'Business Income', 'Investments', 'Savings', 'Inheritance', 'Other'];
const INCOME_RANGES = ['Below 1 Lakh', '1 - 5 Lakh', '5 - 10 Lakh', '10 - 25 Lakh', 'Above 25 Lakh'];
const PEP_CONTENT = 'A politically exposed person (PEP) is an individual with a high profile political role, or ' +
  'someone who has been entrusted with a prominent public function, and includes family members and close ' +
  'relatives of the said individual.';
const AML_CONSENT = 'I declare that the information given is true and that the funds I trade are from legitimate sources.';
const NON_INDIAN_DOCS = ['Passport', 'Driving License', 'National ID'];
const DOC_RULES = { // document number formats, and whether a back side is needed
  Passport: { re: /^[A-Z0-9]{6,9}$/, back: false },
  'Driving License': { re: /^[A-Z0-9-]{5,20}$/, back: true },
  'National ID': { re: /^[A-Z0-9]{5,20}$/, back: true },
};

const PNG = Buffer.from('iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAAAAAA6mKC9AAAAD0lEQVR4nGM4gwYYRrYAAGdkzAE4JuGYAAAAAElFTkSuQmCC', 'base64');

// ---------- format checks ----------

const PAN_RE = /^[A-Z]{5}[0-9]{4}[A-Z]$/;
const NAME_RE = /^[A-Za-z][A-Za-z .'-]{0,49}$/;
const PLACE_RE = /^[A-Za-z][A-Za-z .'-]{1,49}$/;

// Verhoeff check digit, which every Aadhaar number carries as its last digit.
const VD = [[0, 1, 2, 3, 4, 5, 6, 7, 8, 9], [1, 2, 3, 4, 0, 6, 7, 8, 9, 5], [2, 3, 4, 0, 1, 7, 8, 9, 5, 6],
  [3, 4, 0, 1, 2, 8, 9, 5, 6, 7], [4, 0, 1, 2, 3, 9, 5, 6, 7, 8], [5, 9, 8, 7, 6, 0, 4, 3, 2, 1],
  [6, 5, 9, 8, 7, 1, 0, 4, 3, 2], [7, 6, 5, 9, 8, 2, 1, 0, 4, 3], [8, 7, 6, 5, 9, 3, 2, 1, 0, 4],
  [9, 8, 7, 6, 5, 4, 3, 2, 1, 0]];
const VP = [[0, 1, 2, 3, 4, 5, 6, 7, 8, 9], [1, 5, 7, 6, 2, 8, 3, 0, 9, 4], [5, 8, 0, 3, 7, 9, 6, 1, 4, 2],
  [8, 9, 1, 6, 0, 4, 3, 5, 2, 7], [9, 4, 5, 3, 1, 2, 6, 8, 7, 0], [4, 2, 8, 6, 5, 7, 3, 9, 0, 1],
  [2, 7, 9, 3, 8, 0, 6, 4, 1, 5], [7, 0, 4, 6, 9, 1, 3, 2, 5, 8]];
function verhoeffOk(digits) {
  let c = 0;
  [...digits].reverse().forEach((d, i) => { c = VD[c][VP[i % 8][Number(d)]]; });
  return c === 0;
}
const aadhaarOk = (n) => /^[2-9][0-9]{11}$/.test(n) && verhoeffOk(n);

// ---------- multipart ----------

// Reads the whole request body (at most `limit` bytes kept; the rest is drained).
function readRaw(req, limit) {
  return new Promise((resolve) => {
    const chunks = [];
    let size = 0;
    req.on('data', (c) => { size += c.length; if (size <= limit) chunks.push(c); });
    req.on('end', () => resolve({ buf: Buffer.concat(chunks), size }));
    req.on('error', () => resolve({ buf: Buffer.alloc(0), size: -1 }));
  });
}

// Splits a multipart/form-data body into [{name, filename, type, data}], or null if malformed.
function parseMultipart(buf, contentType) {
  const m = /boundary=(?:"([^"]+)"|([^;]+))/i.exec(contentType || '');
  if (!m) return null;
  const boundary = Buffer.from('--' + (m[1] || m[2]).trim());
  const parts = [];
  let pos = buf.indexOf(boundary);
  if (pos < 0) return null;
  for (;;) {
    pos += boundary.length;
    if (buf.slice(pos, pos + 2).toString() === '--') return parts;
    if (buf[pos] === 13 && buf[pos + 1] === 10) pos += 2;
    const headEnd = buf.indexOf('\r\n\r\n', pos);
    if (headEnd < 0) return null;
    const next = buf.indexOf(boundary, headEnd + 4);
    if (next < 0) return null;
    const end = buf[next - 2] === 13 && buf[next - 1] === 10 ? next - 2 : next;
    const headers = {};
    for (const line of buf.slice(pos, headEnd).toString('utf8').split('\r\n')) {
      const i = line.indexOf(':');
      if (i > 0) headers[line.slice(0, i).trim().toLowerCase()] = line.slice(i + 1).trim();
    }
    const cd = headers['content-disposition'] || '';
    parts.push({
      name: (/\bname="([^"]*)"/i.exec(cd) || [])[1],
      filename: (/\bfilename="([^"]*)"/i.exec(cd) || [])[1],
      type: headers['content-type'] || '',
      data: buf.slice(headEnd + 4, end),
    });
    pos = next;
  }
}

// The file's kind from its first bytes (the declared type is not trusted).
function sniff(data) {
  const h = data.slice(0, 12);
  if (h[0] === 0xff && h[1] === 0xd8 && h[2] === 0xff) return { ext: 'jpg', mime: 'image/jpeg' };
  if (h.slice(0, 4).equals(Buffer.from([0x89, 0x50, 0x4e, 0x47]))) return { ext: 'png', mime: 'image/png' };
  if (h.slice(0, 4).toString() === 'GIF8') return { ext: 'gif', mime: 'image/gif' };
  if (h.slice(0, 4).toString() === 'RIFF' && h.slice(8, 12).toString() === 'WEBP') return { ext: 'webp', mime: 'image/webp' };
  if (h.slice(0, 5).toString() === '%PDF-') return { ext: 'pdf', mime: 'application/pdf' };
  return null;
}

module.exports = (ctx) => {
  const { app, ok, fail, str, lower, now, newId } = ctx;
  const db = () => ctx.db();

  let uploads;  // "path/sha" -> {path, sha, ext, mime, filename, data, time}
  let profiles; // userId -> {address, city, state, zipcode, profile, name_changes}
  let kycs;     // userId -> KYC record (see newKyc)
  ctx.onReset(() => { uploads = new Map(); profiles = new Map(); kycs = new Map(); });

  const origin = (req) => `${req.protocol}://${req.get('host')}`;
  const countryName = (acc) => COUNTRY_NAMES[acc.country] || str(acc.country);
  const isIndia = (acc) => str(acc.country) === '99';
  const fullName = (acc) => `${acc.first_name} ${acc.last_name}`.trim();

  // The account of a signed-in request: body {user_id, token}, or a Bearer token (older screens).
  function userAccount(req) {
    const b = req.body || {};
    const acc = ctx.sessionAccount(b);
    if (acc) return acc;
    const bearer = str(req.get('authorization')).replace(/^Bearer\s+/i, '');
    const s = bearer && db().sessions.get(bearer);
    if (!s || (str(b.user_id) && str(b.user_id) !== s.userId)) return null;
    return db().accounts.get(s.userId) || null;
  }
  // Screens that send only user_id (HyperKYC, Shufti): an account with a live session.
  function userOnly(body) {
    const id = str(body.user_id);
    const live = [...db().sessions.values()].some((s) => s.userId === id);
    return live ? db().accounts.get(id) || null : null;
  }

  // ---------- uploads ----------

  const uploadUrl = (req, u) => `${origin(req)}/uploads/${u.path}/${u.sha}.${u.ext}`;
  // A hash / imageurl / id the app sends back -> the stored upload (of that path, when given).
  function resolveUpload(value, path) {
    const m = /(?:^|\/)(?:([a-z]+)\/)?([0-9a-f]{64})(?:\.[a-z]+)?$/.exec(str(value));
    if (!m) return null;
    for (const u of uploads.values()) {
      if (u.sha === m[2] && (!path || u.path === path) && (!m[1] || u.path === m[1])) return u;
    }
    return null;
  }
  const placeholderPng = (res) => res.type('image/png').set('Cache-Control', 'no-store').send(PNG);
  ctx.uploads = { resolve: resolveUpload, url: uploadUrl };
  ctx.placeholderPng = placeholderPng;
  ctx.countryName = countryName;
  ctx.userAccount = userAccount;

  // RemoteApis.uploadImage. ImageResponse: {message: {hash, imageurl}, responseCode, status (Int)}.
  app.post('/upload', async (req, res) => {
    if (!req.is('multipart/form-data')) return res.status(400).json({ status: 0, responseCode: 'failure', message: 'Expected a multipart/form-data body' });
    const { buf, size } = await readRaw(req, MAX_UPLOAD);
    const none = (error) => res.json({ status: 0, responseCode: 'failure', message: { hash: '', imageurl: '', error } });
    if (size > MAX_UPLOAD) return none('File is too large (5 MB at most)');
    const parts = parseMultipart(buf, req.get('content-type'));
    const file = parts && parts.find((p) => p.name === 'file' && p.filename !== undefined);
    if (!file) return res.status(400).json({ status: 0, responseCode: 'failure', message: 'Missing file part "file"' });
    const pathPart = parts.find((p) => p.name === 'path');
    // Retrofit sends a String @Part through the Gson converter, i.e. JSON-quoted: "\"kyc\"".
    const path = lower(pathPart ? pathPart.data.toString('utf8') : '').replace(/^"|"$/g, '');
    if (!UPLOAD_PATHS.includes(path)) return none('Invalid upload path');
    if (!file.data.length) return none('The file is empty');
    const kind = sniff(file.data);
    if (!kind) return none('Only JPG, PNG, GIF, WEBP or PDF files are allowed');
    const sha = crypto.createHash('sha256').update(file.data).digest('hex');
    const u = { path, sha, ...kind, filename: str(file.filename), data: file.data, time: new Date().toISOString() };
    uploads.set(`${path}/${sha}`, u);
    const url = uploadUrl(req, u);
    res.json({ status: 1, responseCode: 'success', message: { hash: url, imageurl: url, refcode: sha, uploadimage: url } });
  });

  app.get('/uploads/:path/:file', (req, res) => {
    const u = resolveUpload(`${req.params.path}/${req.params.file}`, req.params.path);
    if (!u) return res.status(404).json({ status: '0', message: 'File not found' });
    res.type(u.mime).send(u.data);
  });

  // Reference pictures the KYC screens show (selfie example, HyperKYC / Shufti banners).
  app.get('/kyc/art/:name.png', (req, res) => placeholderPng(res));

  // ---------- profile ----------

  function profileOf(userId) {
    if (!profiles.has(userId)) {
      profiles.set(userId, { address: '', city: '', state: '', zipcode: '', profile: '', name_changes: 0 });
    }
    return profiles.get(userId);
  }
  const profileComplete = (p) => Boolean(p.address && p.city && p.state && p.zipcode);

  // PROFILE_DETAILS: ProfileActivity reads data.detail (getString on each of its keys);
  // SupportActivity reads the AML lists from the same object; HomeActivity keeps phone (u_phone,
  // which the KYC forms and settings show).
  app.post('/user/user_profile_new', (req, res) => {
    const acc = userAccount(req);
    if (!acc) return fail(res, 'Invalid Token');
    const p = profileOf(acc.id);
    const k = kycOf(acc);
    ok(res, {
      message: 'Profile details',
      data: {
        detail: {
          id: acc.id, firstname: acc.first_name, lastname: acc.last_name, email: acc.email, mobile: acc.mobile, phone: acc.mobile,
          country: countryName(acc), country_id: str(acc.country), address: p.address, state: p.state, city: p.city,
          zipcode: p.zipcode, profile: p.profile, profile_count: String(p.name_changes),
          profileStatus: profileComplete(p) ? '1' : '0', refer_code: acc.refer_code,
          kycVerifiedText: overall(k, acc), tds_status: isIndia(acc) ? '1' : '0', tds_percentage: isIndia(acc) ? '1' : '0',
          occupation: OCCUPATIONS, source_of_fund: FUND_SOURCES, incomerange: INCOME_RANGES,
          pep_content_new: PEP_CONTENT, aml_consent: AML_CONSENT, amlStatus: k.aml.status === 'Verified' ? '1' : '0',
        },
      },
    });
  });

  // PROFILE_UPDATE: ProfileActivity reads status ("1"), responseCode and message.
  app.post('/user/profileUpdate', (req, res) => {
    const acc = userAccount(req);
    const no = (m) => fail(res, m, { responseCode: 'failure', success: 'false' });
    if (!acc) return no('Invalid Token');
    const b = req.body;
    const k = kycOf(acc);
    if (['Pending', 'Verified'].includes(overall(k, acc))) return no('Your profile cannot be changed once your KYC is submitted');
    const first = str(b.first_name).replace(/\s+/g, ' ');
    const last = str(b.last_name).replace(/\s+/g, ' ');
    if (!NAME_RE.test(first)) return no('Please enter a valid first name');
    if (!NAME_RE.test(last)) return no('Please enter a valid last name');
    const address = str(b.address);
    if (address.length < 5 || address.length > 200) return no('Please enter your full address (5 to 200 characters)');
    const zip = str(b.postal_code);
    if (isIndia(acc) ? !/^[1-9][0-9]{5}$/.test(zip) : !/^[A-Za-z0-9 -]{3,10}$/.test(zip)) {
      return no(isIndia(acc) ? 'Please enter a valid 6 digit PIN code' : 'Please enter a valid postal code');
    }
    if (!PLACE_RE.test(str(b.city))) return no('Please enter a valid city');
    if (!PLACE_RE.test(str(b.state))) return no('Please enter a valid state');
    const p = profileOf(acc.id);
    let picture = p.profile;
    const given = str(b.profile);
    if (given && given !== 'null' && given !== p.profile) {
      const u = resolveUpload(given, 'profile');
      if (!u) return no('Please upload a valid profile picture');
      picture = uploadUrl(req, u);
    }
    const renamed = first !== acc.first_name || last !== acc.last_name;
    if (renamed && p.name_changes >= MAX_NAME_CHANGES) return no(`Your name can be changed only ${MAX_NAME_CHANGES} times`);
    if (renamed) { p.name_changes += 1; acc.first_name = first; acc.last_name = last; }
    Object.assign(p, { address, city: str(b.city), state: str(b.state), zipcode: zip, profile: picture });
    ok(res, { responseCode: 'success', success: 'true', message: 'Profile updated successfully' });
  });

  // ---------- KYC record ----------

  const part = () => ({ status: 'Unverified', reason: '' });
  function newKyc() {
    return {
      settings: { indian_auto_kyc: '0', kycAdhaar_status: '1', shufti: '0' },
      id: { ...part(), number: '', front: '', back: '', type: '' },
      pan: { ...part(), number: '', name: '', api: '0', image: '' },
      selfie: { ...part(), image: '' },
      address: { ...part(), image: '' },
      aml: { ...part(), occupation: '', source_fund: '', income_range: '', pep_status: '' },
      auto: { ...part(), transactionId: '', reference: '', result: '' },
      aadhaar: { number: '', client_id: '', number_status: '0', api_status: '0', name: '', sends: 0 },
      corporate: { type: '0', verified: '0', personal: null, pan: null },
    };
  }
  function kycOf(acc) {
    if (!kycs.has(acc.id)) kycs.set(acc.id, newKyc());
    return kycs.get(acc.id);
  }
  // The parts this account's KYC needs, by country and routing settings.
  function required(k, acc) {
    if (isIndia(acc)) {
      if (k.settings.indian_auto_kyc === '1') return ['auto'];
      return k.settings.kycAdhaar_status === '1' ? ['id', 'pan', 'selfie', 'aml'] : ['id', 'pan', 'selfie'];
    }
    return k.settings.shufti === '1' ? ['auto'] : ['id', 'address', 'selfie'];
  }
  function overall(k, acc) {
    const st = required(k, acc).map((p) => k[p].status);
    if (st.includes('Rejected')) return 'Rejected';
    if (st.every((s) => s === 'Verified')) return 'Verified';
    if (st.every((s) => s === 'Verified' || s === 'Pending')) return 'Pending';
    return 'Unverified';
  }
  const rejectReason = (k, acc) => required(k, acc).filter((p) => k[p].status === 'Rejected').map((p) => k[p].reason).filter(Boolean).join('; ');
  const locked = (p) => p.status === 'Pending' || p.status === 'Verified';
  const mayStart = (k, acc) => ['Unverified', 'Rejected'].includes(overall(k, acc));

  ctx.kyc = {
    text: (userId) => { const acc = db().accounts.get(userId); return acc ? overall(kycOf(acc), acc) : 'Unverified'; },
    name: (userId) => { const acc = db().accounts.get(userId); return acc ? kycOf(acc).pan.name || fullName(acc).toUpperCase() : ''; },
    isIndia,
  };

  // Another account already holding a PAN / Aadhaar number.
  const takenBy = (field, number, acc) => [...kycs.entries()].some(([id, k]) => id !== acc.id &&
    (field === 'pan' ? k.pan.number === number && k.pan.api === '1' : k.aadhaar.number === number && k.aadhaar.api_status === '1' || k.id.number === number && locked(k.id)));

  // The name the tax / Aadhaar registries hold for this person: the account's own name.
  const registryName = (acc) => fullName(acc).toUpperCase();
  const imageOf = (req, value) => { const u = resolveUpload(value, 'kyc'); return u ? uploadUrl(req, u) : ''; };
  const artUrl = (req, name) => `${origin(req)}/kyc/art/${name}.png`;

  // STATUS_CHECK: Funds_unsigned, SettingsActivity and SecurityTFA read data.security; any status
  // other than "1" is a lost session for them.
  app.post('/user/userStatus_new', (req, res) => {
    const acc = userAccount(req);
    if (!acc) return fail(res, 'Invalid Token');
    const k = kycOf(acc);
    const bank = ctx.banks ? ctx.banks.summary(acc.id) : { bankStatus: 'Unverified', bank_counts: '0', upiStatus: 'Unverified' };
    const p = profileOf(acc.id);
    ok(res, {
      message: 'User status',
      data: {
        security: {
          kycVerifiedText: overall(k, acc), kycRejectedReason: rejectReason(k, acc), llaCitfuhs: k.settings.shufti,
          securityType: { 1: 'TwoFactor', 2: 'Email' }[acc.main_verification] || 'None',
          bankStatus: bank.bankStatus, upiStatus: bank.upiStatus, bank_counts: bank.bank_counts,
          corporate_type: k.corporate.type, corporate_verified: k.corporate.verified,
          corporate_verified_text: k.corporate.verified === '1' ? 'Corporate account verified' : 'Your corporate account is not verified yet',
          kycAdhaar_status: k.settings.kycAdhaar_status, indian_auto_kyc: k.settings.indian_auto_kyc,
          kycAml_status: k.aml.status === 'Verified' ? '1' : '0', profileStatus: profileComplete(p) ? '1' : '0',
          country: countryName(acc), email: acc.email,
        },
      },
    });
  });

  // ---------- India by hand: IndianKYC / IndianKYC_Old ----------

  // KYC_INFO: the screens read data.detail plus a few top-level texts.
  app.post('/user/kyc_new', (req, res) => {
    const acc = userAccount(req);
    if (!acc) return fail(res, 'Invalid Token');
    const k = kycOf(acc);
    const a = k.aadhaar;
    const otpLive = a.number_status === '1' && a.api_status !== '1' && liveAadhaarCode(a) !== null;
    ok(res, {
      message: 'KYC details',
      adhaar_text_content: a.api_status === '1' ? '' : 'Enter your 12 digit Aadhaar number. A one time password will be sent to the mobile number linked with it.',
      selfie_ref_image: artUrl(req, 'selfie-reference'),
      selfie_ref_content_new: 'Take a clear selfie holding your PAN card, with your face and the card fully visible.',
      data: {
        detail: {
          kycVerifiedText: overall(k, acc),
          idProofMsg: k.id.status, panProofMsg: k.pan.status, selfieProofMsg: k.selfie.status,
          idRejectReason: k.id.reason, panRejectReason: k.pan.reason, selfieRejectReason: k.selfie.reason,
          pan_number: k.pan.number, pan_response_name: k.pan.api === '1' ? k.pan.name : '', pan: k.pan.image,
          pan_api_status: k.pan.api,
          documentNumber: k.id.number || a.number, adhaar_response_name: a.api_status === '1' ? a.name : '',
          frontProof: k.id.front, backProof: k.id.back, selfieProof: k.selfie.image,
          adhaar_api_status: a.api_status, adhaar_number_status: a.number_status,
          aadhaar_expire_status: a.number_status === '1' && a.api_status !== '1' && !otpLive ? '1' : '0',
          client_id: otpLive ? a.client_id : '',
          amlStatus: k.aml.status === 'Verified' ? '1' : '0', aml_occupation: k.aml.occupation,
          aml_sourceoffund: k.aml.source_fund, aml_incomerange: k.aml.income_range, aml_pepstatus: k.aml.pep_status,
          aml_consent: AML_CONSENT, pep_content_new: PEP_CONTENT,
          occupation: OCCUPATIONS, source_of_fund: FUND_SOURCES, incomerange: INCOME_RANGES,
        },
      },
    });
  });

  // VERIFY_PAN: checks the PAN's form and returns the name the registry holds (panName).
  app.post('/user/pan_api_submit', (req, res) => {
    const acc = userAccount(req);
    if (!acc) return fail(res, 'Invalid Token');
    const k = kycOf(acc);
    if (locked(k.pan)) return fail(res, 'Your PAN is already submitted');
    const pan = str(req.body.pan_number).toUpperCase();
    if (!PAN_RE.test(pan)) return fail(res, 'Please enter a valid PAN number (e.g. ABCPE1234F)');
    if (pan[3] !== 'P') return fail(res, 'Please enter an individual PAN (the 4th character is P)');
    if (takenBy('pan', pan, acc)) return fail(res, 'This PAN is already linked with another account');
    Object.assign(k.pan, { number: pan, name: registryName(acc), api: '1' });
    ok(res, { message: 'PAN verified successfully', panName: k.pan.name });
  });

  // The unused, unexpired Aadhaar OTP for the pending client_id, or null.
  function liveAadhaarCode(a) {
    const c = db().outbox.find((x) => !x.used && x.to === a.number && x.purpose === 'aadhaar' && x.ref === a.client_id);
    return c && now() - Date.parse(c.time) < AADHAAR_OTP_TTL_MS ? c : null;
  }

  // CHECK_AADHAAR: sends the OTP (outbox, to = the Aadhaar number) and returns its client_id.
  app.post('/user/adhaar_api_verification', (req, res) => {
    const acc = userAccount(req);
    if (!acc) return fail(res, 'Invalid Token');
    const k = kycOf(acc);
    const a = k.aadhaar;
    if (locked(k.id) || a.api_status === '1') return fail(res, 'Your Aadhaar is already verified');
    const number = str(req.body.adhaar_number).replace(/\s+/g, '');
    if (!aadhaarOk(number)) return fail(res, 'Please enter a valid 12 digit Aadhaar number');
    if (takenBy('aadhaar', number, acc)) return fail(res, 'This Aadhaar number is already linked with another account');
    if (a.sends >= MAX_AADHAAR_OTPS) return fail(res, 'Your otp limit is exceed please contact support team');
    a.sends += 1;
    Object.assign(a, { number, client_id: 'aadhaar_' + newId(), number_status: '1', api_status: '0' });
    ctx.sendCode(number, 'aadhaar', a.client_id, 6);
    ok(res, { message: 'OTP sent to the mobile number linked with your Aadhaar', client_id: a.client_id });
  });

  // VERIFY_AADHAAR_OTP: "Your otp has been expired" makes IndianKYC start over.
  app.post('/user/adhaar_submit_otp', (req, res) => {
    const acc = userAccount(req);
    const no = (m) => fail(res, m, { responseCode: 'failure' });
    if (!acc) return no('Invalid Token');
    const a = kycOf(acc).aadhaar;
    if (a.api_status === '1') return no('Your Aadhaar is already verified');
    const b = req.body;
    if (a.number_status !== '1' || str(b.client_id) !== a.client_id || str(b.adhaar_number) !== a.number) {
      return no('Please request an OTP for this Aadhaar number first');
    }
    if (!/^[0-9]{6}$/.test(str(b.otp))) return no('Please enter the 6 digit OTP');
    if (!liveAadhaarCode(a)) {
      Object.assign(a, { number_status: '0', client_id: '' });
      return no('Your otp has been expired');
    }
    if (!ctx.takeCode(a.number, 'aadhaar', b.otp, a.client_id)) return no('Invalid OTP');
    Object.assign(a, { api_status: '1', name: registryName(acc) });
    ok(res, { responseCode: 'success', message: 'Aadhaar verified successfully', name: a.name });
  });

  // Common check of a document image a form names (by its hash or its URL).
  const needImage = (req, ...values) => values.map((v) => imageOf(req, v)).find(Boolean) || '';

  // UPLOAD_PAN: {pan_number, pan_id (url), pan_hash}; the PAN must have been verified first.
  app.post('/user/kyc_pan_new', (req, res) => {
    const acc = userAccount(req);
    if (!acc) return fail(res, 'Invalid Token');
    const k = kycOf(acc);
    if (locked(k.pan)) return fail(res, `Your PAN is already ${k.pan.status.toLowerCase()}`);
    const pan = str(req.body.pan_number).toUpperCase();
    if (!PAN_RE.test(pan)) return fail(res, 'Please enter a valid PAN number');
    if (k.pan.api !== '1' || k.pan.number !== pan) return fail(res, 'Please verify your PAN number first');
    const image = needImage(req, req.body.pan_hash, req.body.pan_id);
    if (!image) return fail(res, 'Please upload your PAN card image');
    Object.assign(k.pan, { image, status: 'Pending', reason: '' });
    ok(res, { message: 'PAN details submitted successfully' });
  });

  // Aadhaar images: kyc_adhaar_new needs the number verified by OTP; kyc_adhaar (the old flow,
  // without the OTP) checks the number's form itself.
  function aadhaarSubmit(withOtp) {
    return (req, res) => {
      const acc = userAccount(req);
      if (!acc) return fail(res, 'Invalid Token');
      const k = kycOf(acc);
      if (locked(k.id)) return fail(res, `Your ID proof is already ${k.id.status.toLowerCase()}`);
      const number = str(req.body.id_number).replace(/\s+/g, '');
      if (!aadhaarOk(number)) return fail(res, 'Please enter a valid 12 digit Aadhaar number');
      if (withOtp && (k.aadhaar.api_status !== '1' || k.aadhaar.number !== number)) return fail(res, 'Please verify your Aadhaar number with the OTP first');
      if (!withOtp && takenBy('aadhaar', number, acc)) return fail(res, 'This Aadhaar number is already linked with another account');
      const front = needImage(req, req.body.front_hash, req.body.front_id);
      const back = needImage(req, req.body.back_hash, req.body.back_id);
      if (!front) return fail(res, 'Please upload the front side of your Aadhaar card');
      if (!back) return fail(res, 'Please upload the back side of your Aadhaar card');
      Object.assign(k.id, { number, front, back, type: 'Aadhaar', status: 'Pending', reason: '' });
      ok(res, { message: 'Aadhaar details submitted successfully' });
    };
  }
  app.post('/user/kyc_adhaar_new', aadhaarSubmit(true));
  app.post('/user/kyc_adhaar', aadhaarSubmit(false));

  // UPLOAD_SELFIE: {selfie_id (url), selfie_hash, id_hash}.
  app.post('/user/kyc_selfie_new', (req, res) => {
    const acc = userAccount(req);
    if (!acc) return fail(res, 'Invalid Token');
    const k = kycOf(acc);
    if (locked(k.selfie)) return fail(res, `Your selfie is already ${k.selfie.status.toLowerCase()}`);
    const image = needImage(req, req.body.selfie_hash, req.body.selfie_id);
    if (!image) return fail(res, 'Please upload your selfie');
    Object.assign(k.selfie, { image, status: 'Pending', reason: '' });
    ok(res, { message: 'Selfie submitted successfully' });
  });

  // userKycAML (form): the AML declaration; both IndianKYC and SupportActivity read status/message.
  app.post('/user/kycaml', (req, res) => {
    const acc = userAccount(req);
    if (!acc) return fail(res, 'Invalid Token');
    const b = req.body;
    const k = kycOf(acc);
    if (k.aml.status === 'Verified') return fail(res, 'Your AML details are already submitted');
    if (!OCCUPATIONS.includes(str(b.occupation))) return fail(res, 'Please Select Occupation');
    if (!FUND_SOURCES.includes(str(b.source_fund))) return fail(res, 'Please Select Source of Fund');
    if (!INCOME_RANGES.includes(str(b.income_range))) return fail(res, 'Please Select Income Range');
    const pep = { yes: 'Yes', no: 'No' }[lower(b.pep_status)];
    if (!pep) return fail(res, 'Please Choose PEP(Politically Exposed Person)');
    if (str(b.declaration) !== '1') return fail(res, 'Kindly Accept Declaration Form');
    Object.assign(k.aml, { occupation: str(b.occupation), source_fund: str(b.source_fund), income_range: str(b.income_range), pep_status: pep, status: 'Verified' });
    ok(res, { message: 'AML details submitted successfully' });
  });

  // ---------- India automatic: HyperKYC (SupportActivity) ----------

  // belrabexPro: HyperInitresponse {status: Boolean, message, data{accessToken, workflowId, transactionId, appId, appKey}}.
  app.post('/user/v1/hyperKycIntiateCall', (req, res) => {
    const acc = userOnly(req.body);
    if (!acc) return res.json({ status: false, message: 'Invalid User' });
    const k = kycOf(acc);
    if (!isIndia(acc) || k.settings.indian_auto_kyc !== '1') return res.json({ status: false, message: 'Automatic KYC is not available for your account' });
    if (!mayStart(k, acc)) return res.json({ status: false, message: 'We have already processed your application.' });
    k.auto.transactionId = 'hv_' + newId();
    res.json({
      status: true, message: 'KYC session created',
      data: {
        accessToken: crypto.createHmac('sha256', 'hyperkyc-stand-in').update(k.auto.transactionId).digest('hex'),
        workflowId: 'aadhaar_selfie_aml', transactionId: k.auto.transactionId, appId: 'exchange-android', appKey: 'stand-in',
      },
    });
  });

  // belrabexStatusCall: Hyperresponse {status: Boolean, kycStatus: Int (1: may start), message, hyper_ref_image}.
  app.post('/user/v1/hyperStatusCall', (req, res) => {
    const acc = userOnly(req.body);
    if (!acc) return res.json({ status: false, message: 'Invalid User', kycStatus: 0, hyper_ref_image: '' });
    const k = kycOf(acc);
    const text = overall(k, acc);
    const message = { Unverified: 'Verify your identity with your Aadhaar and a selfie.', Pending: 'Your KYC is under verification.',
      Verified: 'We have already processed your application.', Rejected: rejectReason(k, acc) || 'Your KYC was rejected, please try again.' }[text];
    if (text === 'Verified') return res.json({ status: false, message, kycStatus: 0, hyper_ref_image: artUrl(req, 'hyperkyc') });
    res.json({ status: true, message, kycStatus: mayStart(k, acc) ? 1 : 0, hyper_ref_image: artUrl(req, 'hyperkyc') });
  });

  // hyperStatusChange: statusData is the SDK result as JSON {status, transactionId, details, image_details}.
  // Reads status, message and kycStatus ("1": verification may be started again).
  app.post('/user/v1/hyperStatusChange', (req, res) => {
    const acc = userOnly(req.body);
    if (!acc) return fail(res, 'Invalid User', { kycStatus: '1' });
    const k = kycOf(acc);
    if (!k.auto.transactionId || str(req.body.transactionId) !== k.auto.transactionId) return fail(res, 'Unknown KYC transaction', { kycStatus: '1' });
    let result;
    try { result = JSON.parse(str(req.body.statusData)); } catch { return fail(res, 'Invalid KYC result', { kycStatus: '1' }); }
    const outcome = {
      auto_approved: ['Verified', '', 'Your KYC is verified.'],
      needs_review: ['Pending', '', 'Your KYC is under verification.'],
      auto_declined: ['Rejected', 'Your documents could not be verified', 'Your KYC was declined, please try again.'],
      error: ['Rejected', 'The verification could not be completed', 'The verification could not be completed, please try again.'],
    }[str(result && result.status)];
    if (!outcome) return fail(res, 'Invalid KYC result', { kycStatus: '1' });
    Object.assign(k.auto, { status: outcome[0], reason: outcome[1], result: str(result.status) });
    k.auto.transactionId = '';
    ok(res, { message: outcome[2], kycStatus: outcome[0] === 'Rejected' ? '1' : '0' });
  });

  // ---------- other countries: KYC_VerificationActivity ----------

  // NON_KYC: data.detail plus top-level kyc_text, non_indian_docs, selfie_ref_*.
  app.post('/user/non_kyc_new', (req, res) => {
    const acc = userAccount(req);
    if (!acc) return fail(res, 'Invalid Token');
    const k = kycOf(acc);
    ok(res, {
      message: 'KYC details',
      kyc_text: 'Upload a government issued identity document, a proof of address and a selfie.',
      non_indian_docs: NON_INDIAN_DOCS,
      selfie_ref_image: artUrl(req, 'selfie-reference'),
      selfie_ref_content_new: 'Take a clear selfie holding your identity document next to your face.',
      data: {
        detail: {
          kycVerifiedText: overall(k, acc),
          frontProof: k.id.front, backProof: k.id.back, selfieProof: k.selfie.image, addressimage: k.address.image,
          idProofMsg: k.id.status, addressProofMsg: k.address.status, selfieProofMsg: k.selfie.status, panProofMsg: k.pan.status,
          idRejectReason: k.id.reason, addressRejectReason: k.address.reason, selfieRejectReason: k.selfie.reason, panRejectReason: k.pan.reason,
          idProofStatus: PART_CODES[k.id.status], addressProofStatus: PART_CODES[k.address.status], selfieProofStatus: PART_CODES[k.selfie.status],
          documentNumber: k.id.number, pan_number: k.pan.number, id_type: k.id.type, img: k.id.front,
        },
      },
    });
  });

  // NON_INDIAN_KYC_SUBMIT: reads responseCode ("success") and message; parts already pending or
  // verified are kept, the others need their document now.
  app.post('/user/kycIdentity_new', (req, res) => {
    const acc = userAccount(req);
    const no = (m) => fail(res, m, { responseCode: 'failure' });
    if (!acc) return no('Invalid Token');
    if (isIndia(acc)) return no('Please use the Indian KYC form');
    const b = req.body;
    const k = kycOf(acc);
    if (k.settings.shufti === '1') return no('Please verify your identity through the online verification');
    if (['id', 'address', 'selfie'].every((p) => locked(k[p]))) return no(`Your KYC is already ${overall(k, acc).toLowerCase()}`);
    const next = {};
    if (!locked(k.id)) {
      const type = str(b.id_name);
      const rule = DOC_RULES[type];
      if (!rule) return no('Please select a valid document type');
      const number = str(b.id_number).toUpperCase();
      if (!rule.re.test(number)) return no(`Please enter a valid ${type} number`);
      const front = needImage(req, b.front_hash, b.front_id);
      const back = needImage(req, b.back_hash, b.back_id);
      if (!front || (rule.back && !back)) return no('idproof.front.back.not.blank');
      next.id = { number, type, front, back };
    }
    if (!locked(k.address)) {
      const image = needImage(req, b.address_hash, b.address_id);
      if (!image) return no('Please upload your proof of address');
      next.address = { image };
    }
    if (!locked(k.selfie)) {
      const image = needImage(req, b.selfie_hash, b.selfie_id);
      if (!image) return no('Please upload your selfie');
      next.selfie = { image };
    }
    for (const [p, v] of Object.entries(next)) Object.assign(k[p], v, { status: 'Pending', reason: '' });
    ok(res, { responseCode: 'success', message: 'Your KYC documents are submitted for verification' });
  });

  // Shufti (non-Indian accounts with llaCitfuhs "1"): status is read as the text "true".
  app.post('/user/v1/shuftiKycIntiateCall', (req, res) => {
    const acc = userOnly(req.body);
    if (!acc) return res.json({ status: 'false', message: 'Invalid User' });
    const k = kycOf(acc);
    if (isIndia(acc) || k.settings.shufti !== '1') return res.json({ status: 'false', message: 'Online verification is not available for your account' });
    if (!mayStart(k, acc)) return res.json({ status: 'false', message: 'Your KYC is under verification' });
    k.auto.reference = 'sp_' + newId();
    res.json({ status: 'true', message: 'Verification link created', data: { verficationLink: `${origin(req)}/kyc/shufti/${k.auto.reference}`, reference: k.auto.reference } });
  });

  app.post('/user/v1/shuftiStatusCall', (req, res) => {
    const acc = userOnly(req.body);
    if (!acc) return res.json({ status: 'false', message: 'Invalid User' });
    const k = kycOf(acc);
    const text = overall(k, acc);
    res.json({
      status: 'true', kycStatus: mayStart(k, acc) ? '1' : '0', shufti_ref_image: artUrl(req, 'shufti'),
      message: { Unverified: 'Verify your identity online.', Pending: 'Your KYC is under verification.',
        Verified: 'Your KYC is verified.', Rejected: rejectReason(k, acc) || 'Your KYC was rejected.' }[text],
    });
  });

  // Shufti events (from the app, or from the stand-in verification page below).
  const SHUFTI_EVENTS = {
    'request.pending': 'Pending', 'verification.accepted': 'Verified', 'verification.declined': 'Rejected',
    'verification.cancelled': 'Unverified', 'request.timeout': 'Unverified',
  };
  function shuftiEvent(k, reference, event) {
    if (!k.auto.reference || reference !== k.auto.reference) return 'Unknown verification reference';
    const status = SHUFTI_EVENTS[event];
    if (!status) return 'Unknown verification event';
    Object.assign(k.auto, { status, reason: status === 'Rejected' ? 'Your documents could not be verified' : '', result: event });
    return '';
  }
  app.post('/user/v1/shuftiStatusChange', (req, res) => {
    const acc = userOnly(req.body);
    if (!acc) return res.json({ status: 'false', message: 'Invalid User' });
    const err = shuftiEvent(kycOf(acc), str(req.body.reference), str(req.body.event));
    if (err) return res.json({ status: 'false', message: err });
    res.json({ status: 'true', message: 'Verification status updated' });
  });

  // The verification page the app opens (Shufti_Web_Activity, extra "verfication"): one button
  // submits the documents for review (event request.pending).
  const byReference = (ref) => [...kycs.values()].find((k) => k.auto.reference && k.auto.reference === ref);
  app.get('/kyc/shufti/:reference', (req, res) => {
    const k = byReference(req.params.reference);
    if (!k) return res.status(404).type('html').send('<h3>Verification link expired</h3>');
    res.type('html').send(`<!doctype html><html><body style="font-family:sans-serif">
<h3>Identity verification</h3><p>Status: ${k.auto.status}</p>
<form method="post" action="/kyc/shufti/${k.auto.reference}"><button type="submit">Submit documents for review</button></form>
</body></html>`);
  });
  app.post('/kyc/shufti/:reference', (req, res) => {
    const k = byReference(req.params.reference);
    if (!k) return res.status(404).type('html').send('<h3>Verification link expired</h3>');
    shuftiEvent(k, req.params.reference, 'request.pending');
    res.type('html').send('<h3>Thank you</h3><p>Your documents are submitted for review.</p>');
  });

  // ---------- corporate (IndianCorporate, Constant.REGISTER) ----------

  // Steps by form_type; query_type "select" reads the stored form.
  app.post('/user/corporate_kyc', (req, res) => {
    const b = req.body;
    const acc = userAccount(req) || ctx.sessionAccount({ user_id: str(b.request_id), token: str(b.token) });
    if (!acc) return fail(res, 'Invalid Token');
    const c = kycOf(acc).corporate;
    if (lower(b.query_type) === 'select') return ok(res, { message: 'Corporate details', data: { personal: c.personal, pan: c.pan, corporate_type: c.type, corporate_verified: c.verified } });
    if (c.verified === '1') return fail(res, 'Your corporate account is already verified');
    if (str(b.form_type) === 'personal_details') {
      const name = str(b.personal_first_name);
      const dob = str(b.personal_dob);
      if (!NAME_RE.test(name)) return fail(res, 'Please enter a valid name');
      const d = /^(\d{4})-(\d{2})-(\d{2})$/.exec(dob);
      const born = d && new Date(Date.UTC(+d[1], +d[2] - 1, +d[3]));
      if (!born || born.getUTCDate() !== +d[3]) return fail(res, 'Please enter your date of birth as yyyy-MM-dd');
      const adult = new Date(born); adult.setUTCFullYear(adult.getUTCFullYear() + 18);
      if (adult > new Date()) return fail(res, 'The authorised person must be at least 18 years old');
      if (str(b.personal_address).length < 5) return fail(res, 'Please enter your full address');
      c.personal = { name, dob, address: str(b.personal_address), status: 'Pending' };
      c.type = '1';
      return ok(res, { message: 'Personal details submitted successfully' });
    }
    if (str(b.form_type) === 'pan_details') {
      if (!c.personal) return fail(res, 'Please submit the personal details first');
      const pan = str(b.pan_company).toUpperCase();
      if (!PAN_RE.test(pan) || !'CFT'.includes(pan[3])) return fail(res, 'Please enter a valid company PAN number');
      c.pan = { number: pan, image: imageOf(req, b.pan_company_img), status: 'Pending' };
      return ok(res, { message: 'Company PAN details submitted successfully' });
    }
    fail(res, 'Unknown form type');
  });

  // ---------- test helpers (not used by the app) ----------

  const hookAccount = (req, res) => {
    const acc = ctx.byEmail(req.params.email);
    if (!acc) res.status(404).json({ error: 'no such account' });
    return acc;
  };
  const kycView = (acc) => {
    const k = kycOf(acc);
    return { kycVerifiedText: overall(k, acc), required: required(k, acc), ...k, profile: profileOf(acc.id) };
  };
  app.get('/__kyc/:email', (req, res) => { const acc = hookAccount(req, res); if (acc) res.json(kycView(acc)); });

  // Reviewer actions and routing settings. Body: {indian_auto_kyc, kycAdhaar_status, shufti,
  // corporate_type, corporate_verified} (each "0"/"1"), and/or action:
  //   "approve" | "reject" (with reason): the listed parts (default: all pending ones)
  //   "verify_all": every required part verified at once (a KYC done elsewhere)
  //   "reset": a fresh record (settings kept)
  app.post('/__kyc/:email', (req, res) => {
    const acc = hookAccount(req, res);
    if (!acc) return;
    const b = req.body;
    const k = kycOf(acc);
    for (const key of ['indian_auto_kyc', 'kycAdhaar_status', 'shufti']) {
      if (b[key] !== undefined) {
        if (!['0', '1'].includes(str(b[key]))) return res.status(400).json({ error: `${key} must be "0" or "1"` });
        k.settings[key] = str(b[key]);
      }
    }
    if (b.corporate_type !== undefined) k.corporate.type = str(b.corporate_type) === '1' ? '1' : '0';
    if (b.corporate_verified !== undefined) k.corporate.verified = str(b.corporate_verified) === '1' ? '1' : '0';
    const action = str(b.action);
    const parts = Array.isArray(b.parts) ? b.parts.map(String) : null;
    if (action === 'approve' || action === 'reject') {
      const names = parts || ['id', 'pan', 'selfie', 'address', 'auto'].filter((p) => k[p].status === 'Pending');
      if (names.some((p) => !k[p] || p === 'aml')) return res.status(400).json({ error: 'parts: id, pan, selfie, address, auto' });
      for (const p of names) Object.assign(k[p], action === 'approve' ? { status: 'Verified', reason: '' } : { status: 'Rejected', reason: str(b.reason) || 'Document not clear' });
    } else if (action === 'verify_all') {
      for (const p of required(k, acc)) k[p].status = 'Verified';
      if (required(k, acc).includes('pan') && !k.pan.number) Object.assign(k.pan, { api: '1', name: registryName(acc) });
    } else if (action === 'reset') {
      kycs.set(acc.id, { ...newKyc(), settings: k.settings, corporate: k.corporate });
    } else if (action) {
      return res.status(400).json({ error: 'action: approve, reject, verify_all or reset' });
    }
    res.json(kycView(acc));
  });
};
