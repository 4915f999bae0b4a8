// Earn: fixed-term staking programs, subscriptions, the active and closed portfolio,
// auto-renewal, the earnings view and early exit; plus trade/tradepair_details (the stake and
// reward pair prices the details screen reads).
//
// A program is one coin with a few terms (days, yearly rate). Subscribing locks the amount: it
// moves from the available balance to hold (ctx.wallet). Earnings accrue by whole days since the
// subscription (amount x rate / 365 per day) and are paid at maturity in the reward coin (the
// staked coin, or another one converted at the subscription's prices); then the amount is freed,
// or, with auto-renewal on, stays locked for a new term that starts at maturity. An early exit
// frees the amount at once and pays the accrued earnings less the program's penalty (a percentage
// of those earnings). Maturities are settled on every earn request and every 15 s.
//
// Retrofit calls (form fields; absolute earn-api URLs land here by path):
//   account/getAllPrograms {user_id, token}, account/getProgramDetail {crypto_id},
//   account/startearn {user_id, token, earning_id, lend_amount, est_amount, total_amount,
//   duration_days, percentage, autorenewal, public_id, crypto_id},
//   account/getUsersPortfolio {user_id, token, program_status 1|10 active, 2|20 closed},
//   account/auto_renewal_update {mapping_id, auto_renewal}, account/viewEarningsPortfolio and
//   account/exit_earn_api {earning_id, user_mapping_id}, trade/tradepair_details {pair_name}.
//
// Test hook: POST /__earn/advance {days, email?} moves active subscriptions (of one account, or
// all) that many days into the past, as if the time had gone by, and settles them.
'use strict';
const crypto = require('crypto');

const DAY = 24 * 3600 * 1000;
const COIN_IDS = { INR: 1, USDT: 2, BTC: 3, ETH: 4, XRP: 5, TRX: 6 }; // the markets area's coin ids
// [coin, reward coin, min, max, penalty % of accrued earnings, [[days, yearly %], ...]]
const PROGRAMS = [
  ['USDT', 'USDT', 10, 50000, 20, [[7, 4.5], [30, 6], [90, 8]]],
  ['BTC', 'BTC', 0.0005, 2, 25, [[30, 2.5], [90, 3.5]]],
  ['ETH', 'ETH', 0.01, 50, 25, [[30, 3], [60, 4]]],
  ['XRP', 'USDT', 20, 100000, 30, [[30, 7], [90, 9]]],
  ['TRX', 'TRX', 100, 500000, 20, [[7, 5], [30, 8]]],
].map(([coin, reward, min, max, penalty, terms], i) => ({
  id: String(i + 1), coin, reward, min, max, penalty,
  terms: terms.map(([days, apr], j) => ({
    earningid: String(100 + (i + 1) * 10 + j), days, apr,
    publicguid: crypto.createHash('sha1').update(`earn:${coin}:${days}`).digest('hex').slice(0, 24),
  })),
}));

module.exports = (ctx) => {
  const { app, str, now } = ctx;
  const db = () => ctx.db();
  const mk = ctx.markets;
  const W = () => ctx.wallet;
  const origin = (req) => `${req.protocol}://${req.get('host')}`;
  const date = (ms) => new Date(ms).toISOString().slice(0, 10);
  const dateTime = (ms) => new Date(ms).toISOString().replace('T', ' ').slice(0, 19);
  const coinInfo = (sym) => (ctx.funds && ctx.funds.coins && ctx.funds.coins[sym]) || { name: sym, dp: 8 };
  const dpOf = (sym) => coinInfo(sym).dp || 8;
  const round = (v, dp) => Math.floor(v * 10 ** dp + 1e-9) / 10 ** dp;
  const fmt = (v, dp = 8) => {
    const s = round(v, dp).toFixed(dp);
    return s.includes('.') ? s.replace(/0+$/, '').replace(/\.$/, '') : s;
  };
  const programOfCoinId = (id) => PROGRAMS.find((p) => String(COIN_IDS[p.coin]) === str(id));
  const termOf = (earningId) => {
    for (const p of PROGRAMS) for (const t of p.terms) if (t.earningid === str(earningId)) return { p, t };
    return null;
  };

  let subs, nextSub; // id -> subscription
  ctx.onReset(() => { subs = new Map(); nextSub = 5001; });

  // ---------- accounting ----------

  // Whole days a subscription has run (0 .. its term), up to `at`.
  const daysRun = (s, at = now()) => Math.max(0, Math.min(s.days, Math.floor((Math.min(at, s.end) - s.start) / DAY)));
  // Earnings of n days in the reward coin.
  const earningsOf = (s, n) => round(s.amount * s.apr / 100 / 365 * n * s.rate, dpOf(s.reward));

  function subscribe(userId, p, t, amount, autorenew, start) {
    const pStake = mk.pairOf(`${p.coin}_INR`);
    const pReward = mk.pairOf(`${p.reward}_INR`);
    // reward units per staked unit: 1 for the same coin, else the two INR prices at the start
    const rate = p.coin === p.reward ? 1 : mk.last(pStake) / mk.last(pReward);
    const s = { id: String(nextSub++), userId, program: p.id, earningid: t.earningid, coin: p.coin, reward: p.reward, days: t.days,
      apr: t.apr, penalty: p.penalty, amount, rate, autorenew, start, end: start + t.days * DAY, status: 'active', paid: 0, closedAt: 0 };
    s.ref = 'ERN' + s.id + date(start).replace(/-/g, '');
    subs.set(s.id, s);
    return s;
  }
  // Pays what matured: the earnings, then frees the amount or renews the term (auto-renewal).
  function settle() {
    for (const s of [...subs.values()]) {
      let cur = s;
      while (cur.status === 'active' && now() >= cur.end) {
        const earned = earningsOf(cur, cur.days);
        W().move(cur.userId, cur.reward, earned);
        cur.paid = earned;
        cur.status = 'Closed';
        cur.closedAt = cur.end;
        const found = termOf(cur.earningid);
        if (cur.autorenew === '1' && found && db().accounts.has(cur.userId)) {
          cur = subscribe(cur.userId, found.p, found.t, cur.amount, '1', cur.end); // the amount stays locked
        } else {
          W().move(cur.userId, cur.coin, cur.amount, -cur.amount);
        }
      }
    }
  }
  setInterval(() => { try { settle(); } catch (e) { console.error('earn settle', e); } }, 15000).unref();

  // ---------- views ----------

  const exitContent = (s) => `Exiting before ${date(s.end)} returns your ${fmt(s.amount, dpOf(s.coin))} ${s.coin} at once. ` +
    `${s.penalty}% of the earnings accrued so far is kept as a penalty.`;
  function portfolioRow(req, s) {
    const p = PROGRAMS.find((x) => x.id === s.program);
    const accrued = s.status === 'active' ? earningsOf(s, daysRun(s)) : s.paid;
    const interest = earningsOf(s, s.days);
    return {
      auto_id: s.id, earning_id: s.earningid, refrencenumber: s.ref, icon: mk.coinIcon(req, s.coin),
      crypto_name: coinInfo(s.coin).name, display_name: s.coin, reward_symbol: s.reward,
      duration_days: String(s.days), percentage: String(s.apr), actual_amount: fmt(s.amount, dpOf(s.coin)),
      maturity_amount: fmt(s.coin === s.reward ? s.amount + interest : interest, dpOf(s.reward)),
      start_date: date(s.start), redemption_date: date(s.status === 'active' ? s.end : s.closedAt),
      accrued_earnings: fmt(accrued, dpOf(s.reward)), autorenewal: s.autorenew, penalty_percentage: String(p ? p.penalty : s.penalty),
      exit_content: exitContent(s), flexible: '1', flexible_exit_content: '',
      close_status: s.status === 'active' ? 'Active' : s.status, days_completed: String(daysRun(s)),
    };
  }

  // ---------- routes ----------

  const account = (req) => (ctx.userAccount ? ctx.userAccount(req) : ctx.sessionAccount(req.body || {}));

  // getlend: responseCode, user_staking_count, terms_condition_url, data[] (one row per coin).
  app.post('/account/getAllPrograms', (req, res) => {
    settle();
    const acc = account(req);
    if (!acc) return res.json({ status: '0', responseCode: 'failure', message: 'Please login to view the earn programs' });
    const active = [...subs.values()].filter((s) => s.userId === acc.id && s.status === 'active').length;
    res.json({ status: '1', responseCode: 'success', message: 'Earn programs', user_staking_count: String(active),
      terms_condition_url: `${origin(req)}/earn/terms`,
      data: PROGRAMS.map((p) => ({
        id: p.id, crypto_id: String(COIN_IDS[p.coin]), crypto_name: coinInfo(p.coin).name, display_name: p.coin,
        icon: mk.coinIcon(req, p.coin), percentage: String(Math.max(...p.terms.map((t) => t.apr))),
        deposit_min_amount: fmt(p.min, dpOf(p.coin)), deposit_max_amount: fmt(p.max, dpOf(p.coin)),
        crypto_price_length: String(dpOf(p.coin)), balance: fmt(W().get(acc.id, p.coin).available, dpOf(p.coin)),
        reward_currency_symbol: p.reward,
      })) });
  });

  // The terms page EarnStartFragment shows in its WebView.
  app.get('/earn/terms', (req, res) => {
    res.type('html').send(`<!doctype html><html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width,initial-scale=1"></head><body style="font-family:sans-serif">
<h3>Simple Earn terms</h3><ul><li>The amount you subscribe is locked for the term you choose.</li>
<li>Earnings accrue daily from the day after you subscribe and are paid with your amount at maturity.</li>
<li>With auto-renewal on, your amount is subscribed again for the same term at maturity.</li>
<li>You may exit early; part of the earnings accrued so far is kept as a penalty (see each program).</li></ul></body></html>`);
  });

  // getProgramDetails {crypto_id}: responseCode, data[] (one row per term).
  app.post('/account/getProgramDetail', (req, res) => {
    const p = programOfCoinId(req.body.crypto_id);
    if (!p) return res.json({ status: '0', responseCode: 'failure', message: 'Program not found', data: [] });
    const t0 = now();
    const info = coinInfo(p.coin);
    res.json({ status: '1', responseCode: 'success', message: 'Program details', data: p.terms.map((t) => ({
      earningid: t.earningid, publicguid: t.publicguid, duration: String(t.days), percentage: String(t.apr),
      start_date: date(t0), end_date: date(t0 + t.days * DAY), redemption_period: '1', redemption_date: date(t0 + (t.days + 1) * DAY),
      accural_starts: date(t0 + DAY), first_distribution: date(t0 + t.days * DAY),
      deposit_min_amount: fmt(p.min, dpOf(p.coin)), deposit_max_amount: fmt(p.max, dpOf(p.coin)),
      display_name: p.coin, icon: mk.coinIcon(req, p.coin), crypto_name: info.name,
      auto_renewal_content: '<p>With auto-renewal on, your amount and term are subscribed again at maturity; the earnings are paid to your wallet.</p>',
      simple_earn: `<p>Lock ${p.coin} for ${t.days} days at ${t.apr}% a year. Earnings are paid in ${p.reward} at maturity. Early exit keeps ${p.penalty}% of the accrued earnings.</p>`,
      cryptoid: COIN_IDS[p.coin], reward_crypto_id: COIN_IDS[p.reward], stack_pair_name: `${p.coin}_INR`, reward_pair_name: `${p.reward}_INR`,
      reward_currency_symbol: p.reward, reward_currency_name: coinInfo(p.reward).name, penalty_percentage: String(p.penalty), flexible: '1',
    })) });
  });

  // earnStart: responseCode "success" and message, else message.
  app.post('/account/startearn', (req, res) => {
    settle();
    const b = req.body;
    const no = (message) => res.json({ status: '0', responseCode: 'failure', message });
    const acc = account(req);
    if (!acc) return no('Invalid Token');
    const found = termOf(b.earning_id);
    if (!found || (str(b.crypto_id) && programOfCoinId(b.crypto_id) !== found.p)) return no('Program not found');
    const { p, t } = found;
    if (str(b.public_id) && str(b.public_id) !== t.publicguid) return no('Program not found');
    if (Number(b.duration_days) !== t.days || Math.abs(Number(b.percentage) - t.apr) > 0.005) {
      return no('The program terms have changed, please refresh and try again');
    }
    if (ctx.kyc && ctx.kyc.text(acc.id) !== 'Verified') return no('Please verify your KYC details');
    const dp = dpOf(p.coin);
    const raw = str(b.lend_amount);
    const m = /^(\d+)(?:\.(\d+))?$/.exec(raw);
    if (!m || Number(raw) <= 0) return no('Please enter a valid amount');
    if (m[2] && m[2].length > dp) return no(`At most ${dp} decimals are allowed for ${p.coin}`);
    const amount = Number(raw);
    if (amount < p.min) return no(`Subscribe amount should be greater than or equal to ${fmt(p.min, dp)} ${p.coin}`);
    if (amount > p.max) return no(`Subscribe amount should be lesser than or equal to ${fmt(p.max, dp)} ${p.coin}`);
    const autorenew = str(b.autorenewal) === '1' ? '1' : '0';
    if (!W().move(acc.id, p.coin, -amount, amount)) return no('Insufficient balance');
    const s = subscribe(acc.id, p, t, amount, autorenew, now());
    res.json({ status: '1', responseCode: 'success', message: `Subscribed ${fmt(amount, dp)} ${p.coin} for ${t.days} days`,
      data: portfolioRow(req, s) });
  });

  // earnActiveHistory: status "true", data[] (active 1|10, newest first; closed 2|20, latest closed first).
  app.post('/account/getUsersPortfolio', (req, res) => {
    settle();
    const acc = account(req);
    if (!acc) return res.json({ status: 'false', message: 'Invalid Token', data: [] });
    const ps = str(req.body.program_status);
    const active = ['1', '10'].includes(ps);
    if (!active && !['2', '20'].includes(ps)) return res.json({ status: 'false', message: 'Invalid program status', data: [] });
    const rows = [...subs.values()].filter((s) => s.userId === acc.id && (s.status === 'active') === active)
      .sort((x, y) => (active ? y.start - x.start : y.closedAt - x.closedAt || Number(y.id) - Number(x.id)));
    res.json({ status: 'true', message: active ? 'Active subscriptions' : 'Closed subscriptions', data: rows.map((s) => portfolioRow(req, s)) });
  });

  const subOf = (acc, id) => { const s = subs.get(str(id)); return s && s.userId === acc.id ? s : null; };

  // autoRenewal {mapping_id, auto_renewal "1"|"0"}: status "true".
  app.post('/account/auto_renewal_update', (req, res) => {
    settle();
    const no = (message) => res.json({ status: 'false', message });
    const acc = account(req);
    if (!acc) return no('Invalid Token');
    const s = subOf(acc, req.body.mapping_id);
    if (!s) return no('Subscription not found');
    if (s.status !== 'active') return no('This subscription is already closed');
    const v = str(req.body.auto_renewal);
    if (!['0', '1'].includes(v)) return no('Invalid auto renewal value');
    s.autorenew = v;
    res.json({ status: 'true', message: v === '1' ? 'Auto renewal enabled' : 'Auto renewal disabled', autorenewal: v });
  });

  // viewEarn {earning_id, user_mapping_id}: data{reward_currency, flexible, initiate, start_date,
  // close_date, principal_amount, total_earnings_paid, list[]} with one row per day of the term,
  // last day first, then the start (date_flag "1" = the day has accrued).
  app.post('/account/viewEarningsPortfolio', (req, res) => {
    settle();
    const no = (message) => res.json({ status: 'false', message });
    const acc = account(req);
    if (!acc) return no('Invalid Token');
    const s = subOf(acc, req.body.user_mapping_id);
    if (!s || s.earningid !== str(req.body.earning_id)) return no('Subscription not found');
    const run = daysRun(s, s.status === 'active' ? now() : s.closedAt);
    const lastDay = s.status === 'active' || s.status === 'Closed' ? s.days : run;
    const daily = earningsOf(s, 1);
    const dpR = dpOf(s.reward);
    const list = [];
    for (let d = lastDay; d >= 1; d--) {
      list.push({ rewards_amount: fmt(daily, dpR), rewards_date: date(s.start + d * DAY), rewards_percentage: String(s.apr),
        date_flag: d <= run ? '1' : '0', reward_currency: s.reward });
    }
    list.push({ rewards_amount: '0', rewards_date: date(s.start), rewards_percentage: '0', date_flag: '1', reward_currency: s.reward });
    res.json({ status: 'true', message: 'Earnings', data: {
      reward_currency: s.reward, flexible: '1', initiate: dateTime(s.start), start_date: date(s.start + DAY),
      close_date: date(s.status === 'active' ? s.end : s.closedAt), principal_amount: fmt(s.amount, dpOf(s.coin)),
      total_earnings_paid: fmt(s.paid, dpR), accrued_earnings: fmt(s.status === 'active' ? earningsOf(s, run) : s.paid, dpR),
      status: s.status === 'active' ? 'Active' : s.status, list,
    } });
  });

  // exitEarn {earning_id, user_mapping_id}: status "true" and message.
  app.post('/account/exit_earn_api', (req, res) => {
    settle();
    const no = (message) => res.json({ status: 'false', message });
    const acc = account(req);
    if (!acc) return no('Invalid Token');
    const s = subOf(acc, req.body.user_mapping_id);
    if (!s || s.earningid !== str(req.body.earning_id)) return no('Subscription not found');
    if (s.status !== 'active') return no('This subscription is already closed');
    const accrued = earningsOf(s, daysRun(s));
    const penalty = round(accrued * s.penalty / 100, dpOf(s.reward));
    const paid = round(accrued - penalty, dpOf(s.reward));
    W().move(acc.id, s.coin, s.amount, -s.amount);
    if (paid > 0) W().move(acc.id, s.reward, paid);
    Object.assign(s, { status: 'Exited', paid, closedAt: now(), penaltyAmount: penalty });
    res.json({ status: 'true', message: `Exited: ${fmt(s.amount, dpOf(s.coin))} ${s.coin} returned, ${fmt(paid, dpOf(s.reward))} ${s.reward} earnings paid (penalty ${fmt(penalty, dpOf(s.reward))} ${s.reward})`,
      data: portfolioRow(req, s) });
  });

  // GET_PAIR / tradepairdetails {pair_name "XRP_INR"}: lastprice and amount_length at the top level.
  app.post('/trade/tradepair_details', (req, res) => {
    const p = mk.pairOf(req.body.pair_name ?? req.body.pair);
    if (!p) return res.json({ status: '0', message: 'Invalid pair' });
    const s = mk.stats(p);
    res.json({ status: '1', message: 'Pair details', pair_name: p.name, pair: p.key, lastprice: mk.fmtPrice(p, s.last),
      amount_length: p.al, price_length: p.pl, change: s.change.toFixed(2), high: mk.fmtPrice(p, s.high), low: mk.fmtPrice(p, s.low),
      volume: mk.fmtAmount(p, s.volume), maker_fee: String(p.maker), taker_fee: String(p.taker) });
  });

  // ---------- test helper ----------

  app.post('/__earn/advance', (req, res) => {
    const days = Number(req.body.days);
    if (!Number.isFinite(days) || days <= 0) return res.status(400).json({ error: 'days must be a positive number' });
    const acc = req.body.email ? ctx.byEmail(req.body.email) : null;
    if (req.body.email && !acc) return res.status(404).json({ error: 'no such account' });
    for (const s of subs.values()) {
      if (s.status !== 'active' || (acc && s.userId !== acc.id)) continue;
      s.start -= days * DAY;
      s.end -= days * DAY;
    }
    settle();
    res.json([...subs.values()].filter((s) => !acc || s.userId === acc.id).map((s) => ({ id: s.id, status: s.status,
      start: dateTime(s.start), end: dateTime(s.end), amount: s.amount, coin: s.coin, paid: s.paid, autorenew: s.autorenew })));
  });
};
