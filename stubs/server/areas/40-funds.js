// Funds: balances, crypto deposit addresses and withdrawals, INR deposits and
// withdrawals, the deposit / withdrawal history with receipts, and bank accounts and UPI.
//
// Balances live in ctx.wallet (areas/00-wallet.js). A withdrawal takes its amount out of the
// available balance at once and is recorded in the history; a withdrawal to another account's
// deposit address (found by address, FIO handle or nickname) is credited to that account
// straight away, free of fee and TDS. Withdrawals need a verified KYC and the account's second
// factor (authenticator code, or the mailed code of user/resend_2fa_verify type "withdraw").
// INR deposits are recorded as Pending until a reviewer approves them (test hook below); INR
// withdrawals are Processing until completed or cancelled (cancelled ones are refunded).
// Deposit addresses are made per account, currency and network on first request.
//
// History rows (account/transaction_history, body {user_id, token, type: deposit | withdraw |
// all, currency?, page?, pagesize?}) -> {status "1", data: [row], recordsTotal}, each row with
// the fields of model/withdrawhistroy (_id, transactionId, type Deposit|Withdraw, currencyType
// Fiat|Crypto, basecoin, amount, fee, tds_fee_amt, final_amount, status, address, tags,
// bank_name, account_number, bank_ifsc, explore_link, trans_url, estimated_time, updatedAt in
// unix seconds, as the screens format it) plus createdAt, network and download_status ("1": a
// receipt can be fetched).
//
// Prices for the totals: ctx.prices when set (a function (currency, quote) -> price, an object
// with get(currency, quote), or {CUR: {INR, USDT}}), else the markets area's last prices
// (ctx.markets.inrRate), else the reference rates below. Coin icons are the markets area's art
// (ctx.markets.coinIcon) when it is there.
//
// Helpers put on ctx for other areas:
//   ctx.banks.summary(userId) -> {bankStatus, bank_counts, upiStatus} (user/userStatus_new)
//   ctx.funds.coins           -> currency table (names, networks, fees, limits)
//   ctx.funds.priceIn(cur, quote) -> the price used for totals
//   ctx.funds.inrWithdraw     -> INR withdrawal {fee, min, max} and the least INR deposit (depmin)

'use strict';
const crypto = require('crypto');
const QRCode = require('qrcode');

// Reference prices in INR (used when ctx.prices gives none).
const REF_INR = { INR: 1, USDT: 88, BTC: 5600000, ETH: 280000, XRP: 52, TRX: 12 };

// Currencies and their networks. network: the code the app sends as withdraw_coin_token
// ("basic" = the coin's own chain); chain: the address format; fee: the fixed withdrawal fee.
const COINS = {
  INR: { name: 'Indian Rupee', type: 'fiat', dp: 2, color: 'FF9933', networks: [] },
  USDT: { name: 'Tether', type: 'coin', dp: 6, color: '26A17B', min_deposit: 1, networks: [
    { id: 'usdt_trc20', network: 'trc20', choose_network: 'TRC20', chain: 'tron', fee: 1, min: 10, max: 50000 },
    { id: 'usdt_erc20', network: 'erc20', choose_network: 'ERC20', chain: 'evm', fee: 5, min: 20, max: 50000 },
    { id: 'usdt_bep20', network: 'bep20', choose_network: 'Bep20', chain: 'evm', fee: 0.5, min: 10, max: 50000 },
  ] },
  BTC: { name: 'Bitcoin', type: 'coin', dp: 8, color: 'F7931A', min_deposit: 0.0001, networks: [
    { id: 'btc_basic', network: 'basic', choose_network: 'Bitcoin', chain: 'bitcoin', fee: 0.0005, min: 0.001, max: 2 },
    { id: 'btc_bep20', network: 'bep20', choose_network: 'Bep20', chain: 'evm', fee: 0.00001, min: 0.0005, max: 2 },
  ] },
  ETH: { name: 'Ethereum', type: 'coin', dp: 8, color: '627EEA', min_deposit: 0.001, networks: [
    { id: 'eth_basic', network: 'basic', choose_network: 'Ethereum', chain: 'evm', fee: 0.003, min: 0.01, max: 50 },
    { id: 'eth_bep20', network: 'bep20', choose_network: 'Bep20', chain: 'evm', fee: 0.0003, min: 0.005, max: 50 },
  ] },
  XRP: { name: 'Ripple', type: 'coin', dp: 6, color: '23292F', min_deposit: 1, networks: [
    { id: 'xrp_basic', network: 'basic', choose_network: 'XRP Ledger', chain: 'xrp', tag: true, fee: 0.25, min: 20, max: 100000 },
  ] },
  TRX: { name: 'Tron', type: 'coin', dp: 6, color: 'EF0027', min_deposit: 1, networks: [
    { id: 'trx_basic', network: 'basic', choose_network: 'Tron', chain: 'tron', fee: 1, min: 20, max: 500000 },
  ] },
};
const CHAINS = {
  bitcoin: { re: /^(bc1[qpzry9x8gf2tvdw0s3jn54khce6mua7l]{25,59}|[13][1-9A-HJ-NP-Za-km-z]{25,34})$/, make: () => 'bc1q' + pick('qpzry9x8gf2tvdw0s3jn54khce6mua7l', 38), explorer: 'https://blockstream.info/tx/' },
  evm: { re: /^0x[0-9a-fA-F]{40}$/, make: () => '0x' + crypto.randomBytes(20).toString('hex'), explorer: 'https://etherscan.io/tx/' },
  tron: { re: /^T[1-9A-HJ-NP-Za-km-z]{33}$/, make: () => 'T' + pick(B58, 33), explorer: 'https://tronscan.org/#/transaction/' },
  xrp: { re: /^r[1-9A-HJ-NP-Za-km-z]{24,34}$/, make: () => 'r' + pick(B58, 33), explorer: 'https://xrpscan.com/tx/' },
};
const B58 = '123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz';
function pick(alphabet, n) {
  return [...crypto.randomBytes(n)].map((b) => alphabet[b % alphabet.length]).join('');
}

const TDS_PERCENT = 1; // Indian accounts, crypto withdrawals to outside addresses
const INR_WITHDRAW = { fee: 10, min: 100, max: 200000 };
// INR deposit ways (receipt_types_details; the app sends `type` as deposit_type).
const INR_DEPOSIT_TYPES = [
  { type: 'IMPS', type_name: 'IMPS (instant)', min: 100, max: 500000 },
  { type: 'NEFT', type_name: 'NEFT', min: 100, max: 1000000 },
  { type: 'RTGS', type_name: 'RTGS', min: 200000, max: 5000000 },
  { type: 'UPI', type_name: 'UPI', min: 100, max: 100000 },
];
// The exchange's own receiving accounts, shown on the INR deposit screen.
const EXCHANGE_BANKS = [
  { bank_name: 'HDFC Bank', bank_account_name: 'Exchange Technologies Pvt Ltd', bank_account_number: '50200012345678', bank_swift: 'HDFCINBB', ifsc: 'HDFC0000240', bank_city: 'Mumbai', bank_type: 'Current' },
  { bank_name: 'ICICI Bank', bank_account_name: 'Exchange Technologies Pvt Ltd', bank_account_number: '000405012345', bank_swift: 'ICICINBB', ifsc: 'ICIC0000004', bank_city: 'Mumbai', bank_type: 'Current' },
];
const EXCHANGE_UPI = 'exchange.collect@hdfcbank';

// IFSC directory (bank code -> bank) for the IFSC lookup and bank checks.
const IFSC_BANKS = {
  SBIN: 'State Bank of India', HDFC: 'HDFC Bank', ICIC: 'ICICI Bank', UTIB: 'Axis Bank', PUNB: 'Punjab National Bank',
  KKBK: 'Kotak Mahindra Bank', BARB: 'Bank of Baroda', CNRB: 'Canara Bank', IDIB: 'Indian Bank', YESB: 'Yes Bank',
  IDFB: 'IDFC First Bank', UBIN: 'Union Bank of India', INDB: 'IndusInd Bank', FDRL: 'Federal Bank',
};
const BRANCHES = [['Fort', 'Mumbai', 'Maharashtra'], ['Connaught Place', 'New Delhi', 'Delhi'], ['Koramangala', 'Bengaluru', 'Karnataka'],
  ['T Nagar', 'Chennai', 'Tamil Nadu'], ['Salt Lake', 'Kolkata', 'West Bengal'], ['Banjara Hills', 'Hyderabad', 'Telangana'],
  ['MG Road', 'Pune', 'Maharashtra'], ['Navrangpura', 'Ahmedabad', 'Gujarat']];
const IFSC_RE = /^[A-Z]{4}0[A-Z0-9]{6}$/;
const ACCOUNT_NO_RE = /^[0-9]{9,18}$/;
const HOLDER_RE = /^[A-Za-z][A-Za-z .'-]{1,99}$/;
const UPI_RE = /^[A-Za-z0-9][A-Za-z0-9._-]{1,255}@[A-Za-z][A-Za-z0-9]{1,63}$/;
const ACCOUNT_TYPES = ['Savings', 'Current'];
const MAX_BANKS = 3;

// Amount text -> number with at most dp decimals, or null.
function parseAmount(v, dp) {
  const s = String(v === undefined || v === null ? '' : v).trim();
  const m = /^(\d+)(?:\.(\d+))?$/.exec(s);
  if (!m || (m[2] && m[2].length > dp)) return null;
  return Number(s);
}
const round = (v, dp) => Math.round(v * 10 ** dp) / 10 ** dp;
// Plain decimal text (no exponent), trailing zeros dropped.
function fmt(v, dp) {
  const s = round(v, dp).toFixed(dp);
  return s.includes('.') ? s.replace(/0+$/, '').replace(/\.$/, '') : s;
}

// A one-page PDF with the given lines (the transaction receipt).
function pdf(lines) {
  const esc = (t) => String(t).replace(/[\\()]/g, (c) => '\\' + c).replace(/[^\x20-\x7e]/g, '?');
  const text = lines.map((l, i) => `BT /F1 ${i ? 11 : 16} Tf 56 ${780 - i * 22} Td (${esc(l)}) Tj ET`).join('\n');
  const objs = ['<< /Type /Catalog /Pages 2 0 R >>', '<< /Type /Pages /Kids [3 0 R] /Count 1 >>',
    '<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>',
    '<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>', `<< /Length ${Buffer.byteLength(text)} >>\nstream\n${text}\nendstream`];
  let out = '%PDF-1.4\n';
  const offs = objs.map((o, i) => { const at = Buffer.byteLength(out); out += `${i + 1} 0 obj\n${o}\nendobj\n`; return at; });
  const xref = Buffer.byteLength(out);
  out += `xref\n0 ${objs.length + 1}\n0000000000 65535 f \n` + offs.map((o) => String(o).padStart(10, '0') + ' 00000 n \n').join('');
  out += `trailer\n<< /Size ${objs.length + 1} /Root 1 0 R >>\nstartxref\n${xref}\n%%EOF\n`;
  return Buffer.from(out, 'latin1');
}

module.exports = (ctx) => {
  const { app, ok, fail, str, lower, newId } = ctx;
  const db = () => ctx.db();
  const W = () => ctx.wallet;

  let addresses; // `${userId}|${networkId}` -> {address, tag}
  let txs;       // history rows, newest last
  let banks;     // userId -> [bank]
  let upis;      // userId -> {id, upi_id, status, reason}
  ctx.onReset(() => { addresses = new Map(); txs = []; banks = new Map(); upis = new Map(); });

  const origin = (req) => `${req.protocol}://${req.get('host')}`;
  const account = (req) => (ctx.userAccount ? ctx.userAccount(req) : ctx.sessionAccount(req.body || {}));
  const isIndia = (acc) => str(acc.country) === '99';
  const kycText = (acc) => (ctx.kyc ? ctx.kyc.text(acc.id) : 'Unverified');
  const coinOf = (cur) => {
    const c = str(cur).toUpperCase();
    return COINS[c] ? { symbol: c, ...COINS[c] } : null;
  };
  // Any currency the wallet holds, known here or not (unknown ones can't be moved in or out).
  const infoOf = (cur) => coinOf(cur) || { symbol: str(cur).toUpperCase(), name: str(cur).toUpperCase(), type: 'coin', dp: 8, color: '8A8A8A', networks: [] };
  const networkOf = (coin, id) => coin.networks.find((n) => n.id === str(id) || n.network === lower(id));
  const iconUrl = (req, sym, theme) => (ctx.markets && ctx.markets.coinIcon ? ctx.markets.coinIcon(req, sym) : `${origin(req)}/account/icon/${sym}-${theme}.png`);

  // ---------- prices ----------

  function priceIn(cur, quote) {
    if (cur === quote) return 1;
    const p = ctx.prices;
    const m = ctx.markets;
    let v;
    try {
      if (typeof p === 'function') v = p(cur, quote);
      else if (p && typeof p.get === 'function') v = p.get(cur, quote);
      else if (p && typeof p === 'object' && p[cur] && typeof p[cur] === 'object') v = p[cur][quote];
      else if (m && typeof m.inrRate === 'function') v = m.inrRate(cur) / m.inrRate(quote); // the markets area's last prices
    } catch { v = undefined; }
    if (Number.isFinite(Number(v)) && Number(v) > 0) return Number(v);
    if (REF_INR[cur] && REF_INR[quote]) return REF_INR[cur] / REF_INR[quote];
    if (quote !== 'INR' && REF_INR[quote]) { const inr = priceIn(cur, 'INR'); return inr ? inr / REF_INR[quote] : 0; }
    return 0;
  }
  ctx.funds = { coins: COINS, priceIn, inrWithdraw: { ...INR_WITHDRAW, depmin: Math.min(...INR_DEPOSIT_TYPES.map((t) => t.min)) } };

  // ---------- balances ----------

  app.get('/account/icon/:name.png', (req, res) => ctx.placeholderPng(res));

  // userBalance (form user_id, token): Funds_unsigned reads data.* and, when status is "true",
  // the pie chart (data.charting[] with data.clrcode[] in the same order). "Invalid User" sends
  // the screen to login.
  app.post('/account/user_balance', (req, res) => {
    const acc = account(req);
    if (!acc) return res.json({ status: 'false', message: 'Invalid User' });
    const held = W().all(acc.id);
    const symbols = [...new Set(['INR', ...Object.keys(COINS), ...W().currencies(), ...Object.keys(held)])];
    let totalInr = 0;
    const wallet = [];
    const charting = [];
    const clrcode = [];
    for (const sym of symbols) {
      const c = infoOf(sym);
      const e = held[sym] || { available: 0, hold: 0 };
      const total = round(e.available + e.hold, c.dp);
      const inr = total * priceIn(sym, 'INR');
      totalInr += inr;
      if (inr > 0) { charting.push({ currency: sym, value: round(inr, 2) }); clrcode.push(c.color); }
      const movable = c.type === 'fiat' || c.networks.length > 0;
      wallet.push({
        name: c.name, short_name: sym, type: c.type, status: '1',
        deposit_status: movable ? '1' : '0', withdraw_status: movable ? '1' : '0',
        deposit_text: movable ? '' : `Deposits of ${sym} are not available`,
        withdraw_text: movable ? '' : `Withdrawals of ${sym} are not available`,
        dark_icon: iconUrl(req, sym, 'dark'), light_icon: iconUrl(req, sym, 'light'),
        available_balance: fmt(e.available, c.dp), hold_balance: fmt(e.hold, c.dp),
        total_balance: total, total_balance_new: fmt(total, c.dp), inr_value: fmt(inr, 2),
      });
    }
    res.json({
      status: 'true', message: 'User balance',
      data: {
        main_deposit_status: '1', main_deposit_text: '', main_withdraw_status: '1', main_withdraw_text: '',
        wallet, total_amount: fmt(totalInr, 2), total_inr_value: fmt(totalInr, 2),
        total_btc_value: fmt(totalInr / priceIn('BTC', 'INR'), 8), total_usdt_value: fmt(totalInr / priceIn('USDT', 'INR'), 2),
        charting, clrcode,
      },
    });
  });

  // ---------- deposit addresses ----------

  // This account's address (and tag) on a network, made on first use.
  function addressOf(userId, coin, net) {
    const key = `${userId}|${net.id}`;
    if (!addresses.has(key)) {
      let tag = '';
      if (net.tag) {
        do { tag = String(crypto.randomInt(100000000, 999999999)); } while ([...addresses.values()].some((a) => a.tag === tag));
      }
      addresses.set(key, { address: CHAINS[net.chain].make(), tag, userId, currency: coin.symbol, networkId: net.id });
    }
    return addresses.get(key);
  }
  // The account owning a deposit address of this currency, or null (each account has its own
  // addresses, so a tag is not needed to tell accounts apart).
  function ownerOf(currency, address) {
    const a = str(address);
    const hit = [...addresses.values()].find((x) => x.currency === currency &&
      (x.address.startsWith('0x') ? lower(x.address) === lower(a) : x.address === a));
    return hit ? { ...hit, acc: db().accounts.get(hit.userId) } : null;
  }

  // NETWORKS: {type deposit|withdraw, currency}; status "true" with data.avail_netwoks.
  app.post('/account/get_networks', (req, res) => {
    const acc = account(req);
    if (!acc) return res.json({ status: 'false', message: 'Invalid User' });
    const coin = coinOf(req.body.currency);
    if (!coin) return res.json({ status: 'false', message: 'Invalid currency' });
    if (coin.type === 'fiat') return res.json({ status: 'false', message: 'INR moves through bank transfer, not a network' });
    const withdraw = lower(req.body.type) === 'withdraw';
    res.json({
      status: 'true', message: 'Networks',
      data: {
        avail_netwoks: coin.networks.map((n) => ({ id: n.id, network: n.network, choose_network: n.choose_network, cor_status: '1' })),
        cor_msg: `This network is not available for ${coin.symbol} right now`,
        tag_status: coin.networks.some((n) => n.tag) ? '1' : '0',
        curr_details: {
          currency: coin.symbol, fiocryptohandle: '1',
          deposit_content: `Send only ${coin.symbol} to this address, on the network you chose. Minimum deposit: ${fmt(coin.min_deposit, coin.dp)} ${coin.symbol}.`,
          withdraw_content: `Withdrawals to another account of this exchange are free and instant.${withdraw ? ' Check the address and the network before you confirm.' : ''}`,
        },
      },
    });
  });

  // GET_ADDRESS: deposit -> this account's address; withdraw -> limits, fee and TDS of the network
  // (INR: network_id "0").
  app.post('/account/find_address_tds', (req, res) => {
    const acc = account(req);
    if (!acc) return fail(res, 'Invalid User');
    const b = req.body;
    const coin = coinOf(b.currency || b.currency_symbol);
    if (!coin) return fail(res, 'Invalid currency');
    const type = lower(b.type);
    if (type !== 'deposit' && type !== 'withdraw') return fail(res, 'Invalid type');
    if (coin.type === 'fiat') {
      if (type === 'deposit') return fail(res, 'Use the INR deposit page');
      return ok(res, {
        message: 'Withdraw details',
        data: {
          withdraw_fees: String(INR_WITHDRAW.fee), withdraw_fees_type: 'Amount', withdraw_fixed_fees: '0',
          min_withdraw_limit: String(INR_WITHDRAW.min), max_withdraw_limit: String(INR_WITHDRAW.max),
          tds_status: 'off', tds_internal_status: 'off', tds_fee: '0', tds_notes: '', tag_status: '0', domain_status: '0',
          withdraw_content: `INR withdrawals go to your verified primary bank account. A fee of ${INR_WITHDRAW.fee} INR applies.`,
        },
      });
    }
    const net = networkOf(coin, b.network_id);
    if (!net) return fail(res, 'Please select a valid network');
    if (type === 'deposit') {
      const a = addressOf(acc.id, coin, net);
      return ok(res, {
        message: 'Deposit address',
        data: {
          currency: coin.symbol, network: net.network, deposit_address: a.address, tag: a.tag,
          deposit_qr_img: `${origin(req)}/account/qr/${encodeURIComponent(a.address)}.png`,
          alert_deposit: '1', alert_message: `Send only ${coin.symbol} on the ${net.choose_network} network to this address${net.tag ? ', with the tag shown' : ''}.`,
          min_alert_message: `Minimum deposit: ${fmt(coin.min_deposit, coin.dp)} ${coin.symbol}`,
          show_alert: '0', show_content: '',
        },
      });
    }
    const tdsOn = isIndia(acc);
    ok(res, {
      message: 'Withdraw details',
      data: {
        currency: coin.symbol, network: net.network, tag_status: net.tag ? '1' : '0',
        alert_withdraw: '0', alert_with_message: '',
        min_withdraw_limit: fmt(net.min, coin.dp), max_withdraw_limit: fmt(net.max, coin.dp),
        withdraw_fees: fmt(net.fee, coin.dp), withdraw_fees_type: 'Amount', withdraw_fixed_fees: '0',
        tds_status: tdsOn ? 'on' : 'off', tds_internal_status: 'off', tds_fee: tdsOn ? String(TDS_PERCENT) : '0',
        tds_notes: tdsOn ? `${TDS_PERCENT}% TDS is deducted from crypto withdrawals under section 194S of the Income Tax Act.` : '',
        domain_status: '1', domain_array: ['Address', 'Nickname'],
        withdraw_content: `Network fee: ${fmt(net.fee, coin.dp)} ${coin.symbol}. Withdrawals to another account of this exchange are free.`,
      },
    });
  });

  // The QR code of the value (a deposit address or UPI id), to scan with a wallet.
  app.get('/account/qr/:value.png', (req, res, next) => QRCode.toBuffer(req.params.value, { width: 240, margin: 2 })
    .then((png) => res.type('image/png').send(png), next));

  // ---------- crypto withdrawal ----------

  // CHECK_ADDRESS: status "true" when the address is another account's deposit address here.
  app.post('/account/find_inter_addr', (req, res) => {
    const acc = account(req);
    if (!acc) return res.json({ status: 'false', message: 'Invalid User' });
    const coin = coinOf(req.body.currency);
    const o = coin && ownerOf(coin.symbol, req.body.address);
    if (o && o.userId !== acc.id) return res.json({ status: 'true', message: 'Internal address: no fee' });
    res.json({ status: 'false', message: 'External address' });
  });

  // Nicknames are the accounts' referral codes; FIO handles are "<referral code>@kbx".
  const byNickname = (n) => [...db().accounts.values()].find((a) => a.refer_code === str(n).toUpperCase());
  const FIO_RE = /^[a-z0-9](?:[a-z0-9-]{0,62}[a-z0-9])?@[a-z0-9](?:[a-z0-9-]{0,60}[a-z0-9])?$/i;
  function byFio(handle) {
    const m = /^([^@]+)@kbx$/i.exec(str(handle));
    return m ? byNickname(m[1]) : null;
  }

  // NICK_NAME: on success the message is the resolved address.
  app.post('/account/find_domain_user', (req, res) => {
    const acc = account(req);
    if (!acc) return res.json({ status: 'false', message: 'Invalid User' });
    const coin = coinOf(req.body.currency);
    const net = coin && networkOf(coin, req.body.network_id);
    if (!net) return res.json({ status: 'false', message: 'Please select a valid network' });
    if (!/^[A-Za-z0-9]{4,20}$/.test(str(req.body.domain_name))) return res.json({ status: 'false', message: 'Please enter a valid nickname' });
    const to = byNickname(req.body.domain_name);
    if (!to) return res.json({ status: 'false', message: 'No user found with this nickname' });
    if (to.id === acc.id) return res.json({ status: 'false', message: 'You cannot withdraw to your own account' });
    res.json({ status: 'true', message: addressOf(to.id, coin, net).address });
  });

  // FIO_CHECK: {fioaddress, currency, network}; status "true" with address and tag.
  app.post('/account/fiocryptohandle', (req, res) => {
    const acc = account(req);
    if (!acc) return res.json({ status: 'false', message: 'Invalid User' });
    const coin = coinOf(req.body.currency);
    const net = coin && networkOf(coin, req.body.network);
    if (!net) return res.json({ status: 'false', message: 'Please select a valid network' });
    if (!FIO_RE.test(str(req.body.fioaddress))) return res.json({ status: 'false', message: 'Please enter a valid FIO handle (name@domain)' });
    const to = byFio(req.body.fioaddress);
    if (!to) return res.json({ status: 'false', message: 'FIO handle not found' });
    if (to.id === acc.id) return res.json({ status: 'false', message: 'You cannot withdraw to your own account' });
    const a = addressOf(to.id, coin, net);
    res.json({ status: 'true', message: 'FIO handle resolved', address: a.address, tag: a.tag });
  });

  // The account's second factor for a withdrawal; '' when the code is good.
  function secondFactorError(acc, code) {
    if (acc.main_verification !== '1' && acc.main_verification !== '2') return 'Please enable two-factor authentication to withdraw';
    if (!/^[0-9]{6}$/.test(str(code))) return 'Please enter the 6 digit verification code';
    if (acc.main_verification === '1') return ctx.checkTotp(acc, code) ? '' : 'Invalid 2FA code';
    return ctx.takeCode(acc.email, 'withdraw', code) ? '' : 'Invalid or expired verification code';
  }

  const nowIso = () => new Date().toISOString();
  function record(row) {
    const t = { _id: newId(), createdAt: nowIso(), updatedAt: nowIso(), fee: 0, tds: 0, address: '', tag: '', network: '',
      transactionId: '', bank_name: '', account_number: '', bank_ifsc: '', explore_link: '', estimated_time: '', comments: '', ...row };
    txs.push(t);
    return t;
  }

  // WITHDRAW_CRYPTO: status "true" opens the success popup, "false" shows the message.
  app.post('/account/cryptoapiwithdrawal_password', (req, res) => {
    const acc = account(req);
    const no = (m) => res.json({ status: 'false', message: m });
    if (!acc) return no('Invalid User');
    const b = req.body;
    const coin = coinOf(b.currency);
    if (!coin || coin.type === 'fiat') return no('Invalid currency');
    if (kycText(acc) !== 'Verified') return no('Please complete your KYC verification to withdraw');
    const net = networkOf(coin, b.withdraw_coin_token || b.network_id);
    if (!net) return no('Please select a valid network');
    let address = str(b.address);
    let tag = str(b.destination_tag);
    // A nickname or FIO handle names another account here: its address (and tag) on this network.
    const named = lower(b.selected_field) === 'nickname' ? ['nickname', byNickname(b.nickname)]
      : lower(b.fio_handle) === 'on' ? ['FIO handle', byFio(b.fio_address)] : null;
    if (named) {
      if (!named[1]) return no(`No user found with this ${named[0]}`);
      const a = addressOf(named[1].id, coin, net);
      address = a.address;
      tag = tag || a.tag;
    }
    if (!address) return no('Please enter the withdrawal address');
    if (!CHAINS[net.chain].re.test(address)) return no(`Please enter a valid ${net.choose_network} address`);
    if (net.tag && !/^[0-9]{1,10}$/.test(tag)) return no('Please enter a valid destination tag');
    const to = ownerOf(coin.symbol, address);
    if (to && to.userId === acc.id) return no('You cannot withdraw to your own address');
    if (to && to.networkId !== net.id) return no('This address belongs to another network');
    const amount = parseAmount(b.amount, coin.dp);
    if (amount === null || amount <= 0) return no('Please enter a valid amount');
    if (amount < net.min) return no(`Minimum withdrawal is ${fmt(net.min, coin.dp)} ${coin.symbol}`);
    if (amount > net.max) return no(`Maximum withdrawal is ${fmt(net.max, coin.dp)} ${coin.symbol}`);
    const internal = Boolean(to);
    const fee = internal ? 0 : net.fee;
    const tds = !internal && isIndia(acc) && lower(b.tds_user_status) !== 'on' ? round((amount - fee) * TDS_PERCENT / 100, coin.dp) : 0;
    const final = round(amount - fee - tds, coin.dp);
    if (final <= 0) return no('The amount must be more than the fee');
    if (W().get(acc.id, coin.symbol).available < amount) return no('Insufficient balance');
    const err = secondFactorError(acc, b.tfa);
    if (err) return no(err);
    if (!W().move(acc.id, coin.symbol, -amount)) return no('Insufficient balance');
    const txid = crypto.createHash('sha256').update(newId()).digest('hex');
    const hash = net.chain === 'evm' ? '0x' + txid : txid;
    const t = record({ userId: acc.id, type: 'Withdraw', currency: coin.symbol, network: net.network, amount, fee, tds, final_amount: final,
      status: 'Completed', address, tag, transactionId: hash, comments: str(b.comments), internal,
      explore_link: internal ? '' : CHAINS[net.chain].explorer + hash, estimated_time: internal ? 'Instant' : '30 minutes' });
    if (internal) {
      W().move(to.userId, coin.symbol, final);
      record({ userId: to.userId, type: 'Deposit', currency: coin.symbol, network: net.network, amount: final, final_amount: final,
        status: 'Completed', address, tag: to.tag, transactionId: hash, internal: true, from: t._id });
    }
    res.json({ status: 'true', message: internal ? `${fmt(final, coin.dp)} ${coin.symbol} sent to the account` : `Withdrawal of ${fmt(final, coin.dp)} ${coin.symbol} submitted`, id: t._id });
  });

  // ---------- INR deposit ----------

  const depositRef = (acc) => 'KB' + crypto.createHash('sha1').update(acc.id).digest('hex').slice(0, 8).toUpperCase();

  // GET_INR_INFO: DepositFiat_Activity reads data.* and data.data.* (two nested objects).
  app.post('/account/inr_deposit_details', (req, res) => {
    const acc = account(req);
    if (!acc) return fail(res, 'Invalid User');
    const ref = depositRef(acc);
    const main = EXCHANGE_BANKS[0];
    const limits = INR_DEPOSIT_TYPES.reduce((a, t) => [Math.min(a[0], t.min), Math.max(a[1], t.max)], [Infinity, 0]);
    ok(res, {
      message: 'INR deposit details',
      data: {
        inr_alert_details_status: '0', inr_alert_details: '',
        inr_remark_content: `Write your reference ${ref} in the remarks of the transfer, then submit its transaction ID (UTR) and receipt here.`,
        instantbank: { name: main.bank_account_name, bank: main.bank_name, ifsc: main.ifsc, account_number: main.bank_account_number, account_type: main.bank_type, branch: 'Fort, Mumbai', bank_swift: main.bank_swift },
        bank: main,
        manual_bank_details: EXCHANGE_BANKS.map((x) => ({ ...x, bank_logo: `${origin(req)}/account/icon/${x.ifsc.slice(0, 4)}-light.png` })),
        receipt_types_details: INR_DEPOSIT_TYPES.map((t) => ({ status: '1', type: t.type, type_name: t.type_name, min_amount: String(t.min), max_amount: String(t.max) })),
        data: {
          qr_status: '1', manual_status: '1', instant_status: '0', instant_withdraw_status: '0', instant_withdraw_max: '0',
          deposit_alert_status: '0', deposit_alert_image: '',
          qr: `${origin(req)}/account/qr/${encodeURIComponent(EXCHANGE_UPI)}.png`, qr_upi: EXCHANGE_UPI,
          qr_text: 'Scan the QR code with any UPI app and pay from your verified bank account.',
          manual_text: 'Transfer from your verified bank account to one of the accounts below.',
          instant_text: '', min_amount: String(limits[0]), max_amount: String(limits[1]), deposit_ref_id: ref,
          qr_steps: '1. Scan the QR code. 2. Pay the amount. 3. Enter the UTR and upload the receipt.',
          manual_steps: '1. Transfer the amount. 2. Enter the UTR. 3. Upload the receipt.',
        },
      },
    });
  });

  // QR_DEPOSIT / MANUAL_DEPOSIT: status "true" opens the history; recorded as Pending.
  app.post('/account/inr_deposit_form', (req, res) => {
    const acc = account(req);
    const no = (m) => res.json({ status: 'false', message: m });
    if (!acc) return no('Invalid User');
    const b = req.body;
    if (lower(b.type) !== 'deposit') return no('Invalid request type');
    if (kycText(acc) !== 'Verified') return no('Please complete your KYC verification to deposit INR');
    const bank = primaryBank(acc.id);
    if (!bank || bank.status !== 'Verified') return no('Please add and verify a bank account to deposit INR');
    const way = INR_DEPOSIT_TYPES.find((t) => t.type === str(b.deposit_type).toUpperCase());
    if (!way) return no('Please select your payment type');
    const amount = parseAmount(b.amount, 2);
    if (amount === null || amount <= 0) return no('Please enter a valid amount');
    if (amount < way.min || amount > way.max) return no(`${way.type} deposits must be between ${way.min} and ${way.max} INR`);
    const utr = str(b.transaction_id).toUpperCase();
    if (!/^[A-Z0-9]{6,30}$/.test(utr)) return no('Please enter a valid transaction ID (UTR)');
    if (txs.some((t) => t.type === 'Deposit' && t.currency === 'INR' && t.transactionId === utr && t.status !== 'Cancelled')) {
      return no('This transaction ID has already been submitted');
    }
    if (str(b.deposit_ref_id) !== depositRef(acc)) return no('Invalid deposit reference');
    const receipt = ctx.uploads && ctx.uploads.resolve(b.receipt, 'transaction');
    if (!receipt) return no('Please upload the payment receipt');
    const t = record({ userId: acc.id, type: 'Deposit', currency: 'INR', amount, final_amount: amount, status: 'Pending', transactionId: utr,
      deposit_type: way.type, receipt: ctx.uploads.url(req, receipt), bank_name: bank.bank_name, account_number: bank.account_number,
      bank_ifsc: bank.ifsc, estimated_time: '2 hours' });
    res.json({ status: 'true', message: 'Your deposit request is submitted and will be credited after verification', id: t._id });
  });

  // ---------- INR withdrawal ----------

  // WITHDRAW_FIAT: {amount, currency INR, tfa, comments, account_number}; status "true"/"false".
  app.post('/account/inrapiwithdrawal_password', (req, res) => {
    const acc = account(req);
    const no = (m) => res.json({ status: 'false', responseCode: 'failure', message: m });
    if (!acc) return no('Invalid User');
    const b = req.body;
    if (str(b.currency).toUpperCase() !== 'INR') return no('Invalid currency');
    if (kycText(acc) !== 'Verified') return no('Please complete your KYC verification to withdraw');
    const bank = (banks.get(acc.id) || []).find((x) => x.account_number === str(b.account_number));
    if (!bank) return no('Please select your bank account');
    if (bank.status !== 'Verified') return no('Withdrawals go only to a verified bank account');
    const amount = parseAmount(b.amount, 2);
    if (amount === null || amount <= 0) return no('Please enter a valid amount');
    if (amount < INR_WITHDRAW.min) return no(`Minimum withdrawal is ${INR_WITHDRAW.min} INR`);
    if (amount > INR_WITHDRAW.max) return no(`Maximum withdrawal is ${INR_WITHDRAW.max} INR`);
    if (W().get(acc.id, 'INR').available < amount) return no('Insufficient balance');
    const err = secondFactorError(acc, b.tfa);
    if (err) return no(err);
    if (!W().move(acc.id, 'INR', -amount)) return no('Insufficient balance');
    const ref = 'KBW' + crypto.randomBytes(5).toString('hex').toUpperCase();
    const t = record({ userId: acc.id, type: 'Withdraw', currency: 'INR', amount, fee: INR_WITHDRAW.fee, final_amount: round(amount - INR_WITHDRAW.fee, 2),
      status: 'Processing', transactionId: ref, bank_name: bank.bank_name, account_number: bank.account_number, bank_ifsc: bank.ifsc,
      comments: str(b.comments), estimated_time: '24 hours' });
    res.json({ status: 'true', responseCode: 'success', message: `Withdrawal of ${fmt(t.final_amount, 2)} INR to ${bank.bank_name} is being processed`, id: t._id });
  });

  // ---------- history and receipts ----------

  function rowView(t) {
    const c = infoOf(t.currency);
    const fiat = c.type === 'fiat';
    return {
      _id: t._id, transactionId: t.transactionId, type: t.type, currencyType: fiat ? 'Fiat' : 'Crypto', basecoin: t.currency,
      network: t.network, amount: fmt(t.amount, c.dp), fee: fmt(t.fee, c.dp), tds_fee_amt: t.tds ? fmt(t.tds, c.dp) : '',
      final_amount: fmt(t.final_amount, c.dp), status: t.status, address: t.address, tags: t.tag,
      bank_name: t.bank_name, account_number: t.account_number, bank_ifsc: t.bank_ifsc, deposit_type: t.deposit_type || '',
      explore_link: t.explore_link, trans_url: t.explore_link, estimated_time: t.estimated_time,
      createdAt: t.createdAt, updatedAt: String(Math.floor(Date.parse(t.updatedAt) / 1000)), reason: t.reason || '',
      download_status: fiat && t.status === 'Completed' ? '1' : '0',
    };
  }

  app.post('/account/transaction_history', (req, res) => {
    const acc = account(req);
    if (!acc) return fail(res, 'Invalid User');
    const b = req.body;
    const kind = lower(b.type || b.trans_type || 'all');
    const type = kind.startsWith('deposit') ? 'Deposit' : kind.startsWith('withdraw') ? 'Withdraw' : '';
    if (kind && kind !== 'all' && !type) return fail(res, 'Invalid type');
    const cur = str(b.currency).toUpperCase();
    const rows = txs.filter((t) => t.userId === acc.id && (!type || t.type === type) && (!cur || t.currency === cur)).reverse();
    const size = Math.min(Math.max(parseInt(b.pagesize || b.pageSize, 10) || 50, 1), 200);
    const page = Math.max(parseInt(b.page || b.pageNum, 10) || 1, 1);
    ok(res, { message: 'Transaction history', recordsTotal: rows.length, data: rows.slice((page - 1) * size, page * size).map(rowView) });
  });

  // downloadFile: UserData {user_id, token, trans_id, trans_type} -> the receipt as a PDF file.
  app.post('/account/get_receipt', (req, res) => {
    const acc = account(req);
    if (!acc) return res.status(401).json({ status: '0', message: 'Invalid User' });
    const id = str(req.body.trans_id);
    const t = txs.find((x) => x.userId === acc.id && (x._id === id || x.transactionId === id) &&
      (!str(req.body.trans_type) || lower(x.type) === lower(req.body.trans_type)));
    if (!t) return res.status(404).json({ status: '0', message: 'Transaction not found' });
    if (t.status !== 'Completed') return res.status(409).json({ status: '0', message: 'A receipt is available once the transaction is completed' });
    const v = rowView(t);
    const lines = [`${t.type} receipt`, `Account: ${acc.first_name} ${acc.last_name} (${acc.email})`, `Reference: ${t.transactionId || t._id}`,
      `Date: ${t.updatedAt}`, `Amount: ${v.amount} ${t.currency}`, `Fee: ${v.fee} ${t.currency}`,
      ...(t.tds ? [`TDS: ${v.tds_fee_amt} ${t.currency}`] : []), `Net amount: ${v.final_amount} ${t.currency}`, `Status: ${t.status}`,
      ...(t.bank_name ? [`Bank: ${t.bank_name}, account ${t.account_number}, IFSC ${t.bank_ifsc}`] : []),
      ...(t.address ? [`Address: ${t.address}${t.tag ? ' tag ' + t.tag : ''}`] : [])];
    res.type('application/pdf').set('Content-Disposition', `attachment; filename="Exchange_${t.type}_${t.transactionId || t._id}.pdf"`).send(pdf(lines));
  });

  // ---------- bank accounts and UPI ----------

  const banksOf = (userId) => { if (!banks.has(userId)) banks.set(userId, []); return banks.get(userId); };
  const primaryBank = (userId) => { const l = banksOf(userId); return l.find((x) => x.default) || l.find((x) => x.status === 'Verified') || l[0] || null; };
  // Keeps one primary bank: a verified one when there is any, else a pending one.
  function ensureDefault(userId) {
    const l = banksOf(userId);
    const cur = l.find((x) => x.default);
    if (cur && cur.status === 'Verified') return;
    const d = l.find((x) => x.status === 'Verified') || (cur && cur.status === 'Pending' ? cur : l.find((x) => x.status === 'Pending'));
    l.forEach((x) => { x.default = x === d; });
  }
  ctx.banks = {
    summary: (userId) => {
      const l = banksOf(userId);
      const has = (s) => l.some((x) => x.status === s);
      const u = upis.get(userId);
      return {
        bankStatus: has('Verified') ? 'Verified' : has('Pending') ? 'Pending' : has('Rejected') ? 'Rejected' : 'Unverified',
        bank_counts: String(l.length), upiStatus: u ? u.status : 'Unverified',
      };
    },
  };

  // IFSC lookup (the app's GET https://ifsc.razorpay.com/<IFSC>): BANK and BRANCH, or 404.
  app.get(/^\/([A-Za-z]{4}0[A-Za-z0-9]{6})\/?$/, (req, res) => {
    const ifsc = req.params[0].toUpperCase();
    const bank = IFSC_BANKS[ifsc.slice(0, 4)];
    if (!bank) return res.status(404).json('Not Found');
    const [branch, city, state] = BRANCHES[parseInt(crypto.createHash('md5').update(ifsc).digest('hex').slice(0, 6), 16) % BRANCHES.length];
    res.json({ BANK: bank, IFSC: ifsc, BRANCH: branch.toUpperCase(), CITY: city.toUpperCase(), DISTRICT: city.toUpperCase(), STATE: state.toUpperCase(),
      CENTRE: city.toUpperCase(), ADDRESS: `${branch}, ${city}`, BANKCODE: ifsc.slice(0, 4), MICR: '', CONTACT: '', UPI: true, NEFT: true, RTGS: true, IMPS: true });
  });

  // Checks an add-bank form; returns {error} or the new bank's fields.
  function bankForm(acc, b) {
    if (!isIndia(acc)) return { error: 'Bank accounts can be added for Indian accounts only' };
    if (kycText(acc) !== 'Verified') return { error: 'Please complete your KYC verification before adding a bank account' };
    const account_name = str(b.account_name).replace(/\s+/g, ' ');
    const account_number = str(b.account_number);
    const ifsc = str(b.ifsc).toUpperCase();
    if (!HOLDER_RE.test(account_name)) return { error: 'Please enter the account holder name' };
    if (!ACCOUNT_NO_RE.test(account_number)) return { error: 'Please enter a valid account number (9 to 18 digits)' };
    if (!IFSC_RE.test(ifsc)) return { error: 'Please enter a valid IFSC code' };
    if (!IFSC_BANKS[ifsc.slice(0, 4)]) return { error: 'Unknown IFSC code' };
    if (!str(b.bank_name)) return { error: 'Please enter the bank name' };
    if (!str(b.branch)) return { error: 'Please enter the branch' };
    const type = ACCOUNT_TYPES.find((t) => lower(t) === lower(b.account));
    if (!type) return { error: 'Please select your account type' };
    if (banksOf(acc.id).some((x) => x.account_number === account_number && x.ifsc === ifsc && x.status !== 'Rejected')) {
      return { error: 'This bank account is already added' };
    }
    if (banksOf(acc.id).length >= MAX_BANKS) return { error: `You can add up to ${MAX_BANKS} bank accounts` };
    const other = [...banks.entries()].some(([id, l]) => id !== acc.id && l.some((x) => x.account_number === account_number && x.ifsc === ifsc && x.status !== 'Rejected'));
    if (other) return { error: 'This bank account is linked with another user' };
    return { account_name, account_number, ifsc, account: type, bank_name: str(b.bank_name), branch: str(b.branch), city: str(b.bank_city) || str(b.branch) };
  }
  function addBank(acc, fields, status, extra) {
    const bank = { id: newId(), ...fields, status, reason: '', default: false, statement: '', created: nowIso(), ...extra };
    banksOf(acc.id).push(bank);
    ensureDefault(acc.id);
    return bank;
  }
  // Holder name against the KYC name: every word of the shorter one in the longer one.
  function namesMatch(a, b) {
    const words = (s) => str(s).toUpperCase().replace(/[^A-Z ]/g, ' ').split(/\s+/).filter(Boolean);
    const [x, y] = [words(a), words(b)].sort((p, q) => p.length - q.length);
    return x.length > 0 && x.every((w) => y.includes(w));
  }

  // AUTO_VERIFY_BANK: verified at once when the holder name matches the KYC name; otherwise
  // isAuto false (the screen switches to the manual form with a statement upload).
  app.post('/user/addBankDetailsNew_name', (req, res) => {
    const acc = account(req);
    const no = (m, isAuto = true) => res.json({ status: '0', responseCode: 'fail', isAuto, message: m });
    if (!acc) return no('Invalid Token');
    const f = bankForm(acc, req.body);
    if (f.error) return no(f.error);
    const kycName = ctx.kyc ? ctx.kyc.name(acc.id) : '';
    if (!namesMatch(f.account_name, kycName)) {
      return no('The account holder name does not match your KYC name. Please upload a bank statement or cancelled cheque for manual verification.', false);
    }
    addBank(acc, f, 'Verified', { method: 'auto' });
    res.json({ status: '1', responseCode: 'success', isAuto: true, message: 'Your bank account is verified and added' });
  });

  // MANUAL_VERIFY_BANK and the legacy ADDBANK: need the statement upload (bank_statement /
  // bank_hash); the bank waits for review (Pending).
  function manualBank(req, res) {
    const acc = account(req);
    const no = (m) => res.json({ status: '0', responseCode: 'fail', message: m });
    if (!acc) return no('Invalid Token');
    const f = bankForm(acc, req.body);
    if (f.error) return no(f.error);
    const up = ctx.uploads && (ctx.uploads.resolve(req.body.bank_statement, 'bank') || ctx.uploads.resolve(req.body.bank_hash, 'bank') ||
      ctx.uploads.resolve(req.body.image_upload, 'bank'));
    if (!up) return no('Please upload your bank statement or cancelled cheque');
    addBank(acc, f, 'Pending', { method: 'manual', statement: ctx.uploads.url(req, up) });
    res.json({ status: '1', responseCode: 'success', message: 'Your bank details are submitted for verification' });
  }
  app.post('/user/addBankDetails_manual', manualBank);
  app.post('/user/add_bank', manualBank);

  function bankRow(x) {
    return {
      id: x.id, bank_name: x.bank_name, bank_ifsc: x.ifsc, bank_account_name: x.account_name, bank_branch: x.branch,
      bank_account_number: x.account_number, bank_country: 'India', bank_account_type: x.account,
      bank_status: { Verified: '1', Pending: '0', Rejected: '2' }[x.status], bank_status_text: x.status,
      default_account: x.default ? '1' : '0', reason: x.reason, bank_statement: x.statement,
    };
  }
  // BANK_LIST: data.bank_details[] (+ bank_limit_range, bank_details_pending).
  app.post('/user/list_multi_bank', (req, res) => {
    const acc = account(req);
    if (!acc) return fail(res, 'Invalid Token');
    const l = banksOf(acc.id);
    const u = upis.get(acc.id);
    ok(res, {
      message: 'Bank accounts',
      data: {
        bank_limit_range: `${l.length}/${MAX_BANKS}`, bank_details_pending: l.some((x) => x.status === 'Pending') ? '1' : '0',
        bank_details: l.map(bankRow), upi_details: u ? [{ id: u.id, upi_id: u.upi_id, upi_status: u.status, reason: u.reason }] : [],
      },
    });
  });

  // PRIMARY_BANK_STATUS: {bank_id}; only a verified bank can be the primary one.
  app.post('/user/enable_defalut_bank', (req, res) => {
    const acc = account(req);
    if (!acc) return fail(res, 'Invalid Token');
    const bank = banksOf(acc.id).find((x) => x.id === str(req.body.bank_id));
    if (!bank) return fail(res, 'Bank account not found');
    if (bank.status !== 'Verified') return fail(res, 'Only a verified bank account can be made primary');
    if (bank.default) return fail(res, 'This bank account is already your primary account');
    banksOf(acc.id).forEach((x) => { x.default = x === bank; });
    ok(res, { message: `${bank.bank_name} is now your primary bank account` });
  });

  // DELETE_BANK: {bank_id} (Bearer and/or body session); also removes the UPI id by its id.
  app.post('/user/delete_multi_bank', (req, res) => {
    const acc = account(req);
    if (!acc) return fail(res, 'Invalid Token', { responseCode: 'failure' });
    const id = str(req.body.bank_id);
    const u = upis.get(acc.id);
    if (u && u.id === id) { upis.delete(acc.id); return ok(res, { responseCode: 'success', message: 'UPI ID deleted successfully' }); }
    const l = banksOf(acc.id);
    const i = l.findIndex((x) => x.id === id);
    if (i < 0) return fail(res, 'Bank account not found', { responseCode: 'failure' });
    if (txs.some((t) => t.userId === acc.id && t.type === 'Withdraw' && t.status === 'Processing' && t.account_number === l[i].account_number)) {
      return fail(res, 'This bank account has a withdrawal in progress', { responseCode: 'failure' });
    }
    l.splice(i, 1);
    ensureDefault(acc.id);
    ok(res, { responseCode: 'success', message: 'Bank account deleted successfully' });
  });

  // ADD_UPI: {upi_id}; reads responseCode, status, message.
  app.post('/user/add_upi', (req, res) => {
    const acc = account(req);
    const no = (m) => fail(res, m, { responseCode: 'failure' });
    if (!acc) return no('Invalid Token');
    if (!isIndia(acc)) return no('UPI is available for Indian accounts only');
    if (kycText(acc) !== 'Verified') return no('Please complete your KYC verification before adding a UPI ID');
    const id = str(req.body.upi_id);
    if (!UPI_RE.test(id)) return no('Please enter a valid UPI ID (name@bank)');
    if (upis.has(acc.id)) return no('You have already added a UPI ID');
    if ([...upis.values()].some((u) => lower(u.upi_id) === lower(id))) return no('This UPI ID is linked with another user');
    upis.set(acc.id, { id: 'upi_' + newId(), upi_id: id, status: 'Verified', reason: '' });
    ok(res, { responseCode: 'success', message: 'UPI ID added successfully' });
  });

  // REMOVE_UPI.
  app.post('/user/delete_upi', (req, res) => {
    const acc = account(req);
    if (!acc) return fail(res, 'Invalid Token', { responseCode: 'failure' });
    if (!upis.delete(acc.id)) return fail(res, 'No UPI ID to delete', { responseCode: 'failure' });
    ok(res, { responseCode: 'success', message: 'UPI deleted Successfully' });
  });

  // TFA_DETAILS for banks: type "bank" -> data.bank (one object: the primary bank and the UPI id);
  // type "all" -> res_bank.data and res_upi.data. Other types (the 2FA setup) go to the
  // security area's handler.
  function tfaBank(x, u) {
    return {
      ...(x ? { id: x.id, bank_name: x.bank_name, ifsc: x.ifsc, account_name: x.account_name, branch: x.branch, account_number: x.account_number,
        status: x.status, bank_status: x.status, account: x.account, bank_statement: x.statement, userBankImg: x.statement,
        reject_reason: x.reason, default_account: x.default ? '1' : '0' } : {}),
      ...(u ? { upi_id: u.upi_id, upi_id_status: u.status, upi_status: u.status === 'Verified' ? '1' : '0', upi_reason: u.reason } : {}),
    };
  }
  app.post('/user/user_tfadetails', (req, res, next) => {
    const type = lower(req.body.type);
    if (!['bank', 'all', 'upi'].includes(type)) return next();
    const acc = account(req);
    if (!acc) return fail(res, 'Invalid Token');
    const x = primaryBank(acc.id);
    const u = upis.get(acc.id);
    if (type === 'bank') return ok(res, { message: 'Bank details', data: { bank: tfaBank(x, u) } });
    ok(res, {
      message: 'Bank details',
      res_bank: { status: x ? '1' : '0', data: tfaBank(x, null) },
      res_upi: { status: u ? '1' : '0', data: u ? { id: u.id, upi_id: u.upi_id, status: u.status } : {} },
      data: banksOf(acc.id).map((b) => tfaBank(b, null)),
    });
  });

  // Api.BANKLIST (Bearer; paged): content[] of verified banks as {currency, bankName}.
  app.post('/account/bank_list', (req, res) => {
    const acc = account(req);
    if (!acc) return res.status(401).json({ status: '0', message: 'Invalid User', content: [] });
    const l = banksOf(acc.id).filter((x) => x.status === 'Verified');
    const size = Math.min(Math.max(parseInt(req.body.pageSize, 10) || 10, 1), 100);
    const page = Math.max(parseInt(req.body.pageNum, 10) || 0, 0);
    res.json({ status: '1', totalElements: l.length,
      content: l.slice(page * size, (page + 1) * size).map((x) => ({ id: x.id, currency: 'INR', bankName: `${x.bank_name} - ${x.account_number.slice(-4)}`, accountNumber: x.account_number, ifsc: x.ifsc })) });
  });

  // Api.WITHDRAWBANKDETAILS (GET ?currency=): success and userbank (the primary verified bank).
  app.get('/account/withdraw_bank_details', (req, res) => {
    const acc = account(req);
    if (!acc) return res.json({ success: false, message: 'Invalid User' });
    if (str(req.query.currency).toUpperCase() !== 'INR') return res.json({ success: false, message: 'Invalid currency' });
    const x = primaryBank(acc.id);
    if (!x || x.status !== 'Verified') return res.json({ success: false, message: 'Please add a verified bank account' });
    res.json({ success: true, userbank: bankRow(x) });
  });

  // ---------- test helpers (not used by the app) ----------

  const hookAccount = (req, res) => {
    const acc = ctx.byEmail(req.params.email);
    if (!acc) res.status(404).json({ error: 'no such account' });
    return acc;
  };
  app.get('/__funds/:email', (req, res) => {
    const acc = hookAccount(req, res);
    if (!acc) return;
    res.json({
      wallet: W().all(acc.id), deposit_ref_id: depositRef(acc),
      addresses: [...addresses.values()].filter((a) => a.userId === acc.id),
      transactions: txs.filter((t) => t.userId === acc.id).map(rowView), banks: banksOf(acc.id), upi: upis.get(acc.id) || null,
    });
  });

  // A deposit arriving on the chain: {currency, amount, network?} -> credited and recorded.
  app.post('/__funds/:email/deposit', (req, res) => {
    const acc = hookAccount(req, res);
    if (!acc) return;
    const coin = coinOf(req.body.currency);
    if (!coin || coin.type === 'fiat') return res.status(400).json({ error: 'a crypto currency is needed (INR comes through inr_deposit_form)' });
    const net = req.body.network ? networkOf(coin, req.body.network) : coin.networks[0];
    if (!net) return res.status(400).json({ error: 'unknown network' });
    const amount = parseAmount(req.body.amount, coin.dp);
    if (!amount) return res.status(400).json({ error: 'amount must be a positive number' });
    const a = addressOf(acc.id, coin, net);
    W().move(acc.id, coin.symbol, amount);
    const hash = crypto.createHash('sha256').update(newId()).digest('hex');
    const t = record({ userId: acc.id, type: 'Deposit', currency: coin.symbol, network: net.network, amount, final_amount: amount,
      status: 'Completed', address: a.address, tag: a.tag, transactionId: hash, explore_link: CHAINS[net.chain].explorer + hash });
    res.json(rowView(t));
  });

  // Reviewer on a transaction: {action: approve|reject (INR deposits), complete|cancel (INR
  // withdrawals), reason}.
  app.post('/__funds/tx/:id', (req, res) => {
    const t = txs.find((x) => x._id === req.params.id);
    if (!t) return res.status(404).json({ error: 'no such transaction' });
    const action = str(req.body.action);
    const dep = t.type === 'Deposit' && t.status === 'Pending';
    const wd = t.type === 'Withdraw' && t.status === 'Processing';
    if (action === 'approve' && dep) { W().move(t.userId, t.currency, t.final_amount); t.status = 'Completed'; }
    else if (action === 'reject' && dep) { t.status = 'Cancelled'; t.reason = str(req.body.reason) || 'Payment not received'; }
    else if (action === 'complete' && wd) t.status = 'Completed';
    else if (action === 'cancel' && wd) { W().move(t.userId, t.currency, t.amount); t.status = 'Cancelled'; t.reason = str(req.body.reason) || 'Cancelled by the exchange'; }
    else return res.status(400).json({ error: `cannot ${action || '(no action)'} a ${t.status} ${t.type}` });
    t.updatedAt = nowIso();
    res.json(rowView(t));
  });

  // Reviewer on bank accounts: {action: approve|reject, bank_id? (default: all pending), reason}.
  app.post('/__banks/:email', (req, res) => {
    const acc = hookAccount(req, res);
    if (!acc) return;
    const action = str(req.body.action);
    if (action !== 'approve' && action !== 'reject') return res.status(400).json({ error: 'action: approve or reject' });
    const l = banksOf(acc.id).filter((x) => (req.body.bank_id ? x.id === str(req.body.bank_id) : x.status === 'Pending'));
    if (!l.length) return res.status(404).json({ error: 'no such bank account' });
    for (const x of l) Object.assign(x, action === 'approve' ? { status: 'Verified', reason: '' } : { status: 'Rejected', reason: str(req.body.reason) || 'Statement not clear', default: false });
    ensureDefault(acc.id);
    res.json(banksOf(acc.id));
  });
};
