// Support, referral, learn, blog and trade contests.
//
// Support tickets: one list per account. A ticket has a subject, the opening message (its
// first reply), replies from the user (replied "0") and from support (replied "1", added with the
// /__tickets test hook), attachments (URLs of files stored by POST /upload) and a status: 0 open
// (waiting for support), 1 answered, 2 closed (by the user's "close ticket" box, or support).
// Tickets are created natively (user/create_ticket) or on the help desk's web pages that
// Webviewjava / CreateTicket load (/support/tickets, /support/tickets/new: sign in with the
// account's email and password on the page, or pass ?token=).
//
// Referral: friends are the accounts that signed up with the account's refer code
// (server.js acc.referred_by). On every trade of a friend the referrer earns REFER_PERCENT of the
// fee the friend paid, in the fee's currency, credited to the referrer's available balance and
// listed as a commission.
//
// Learn: lessons with per-account likes and views. Blog: pages of BLOG_PAGE posts, the
// first a market update computed from the tickers.
//
// Trade contests: upcoming / in progress / completed by their dates (laid down relative to
// the start or the last reset). Contest type "0" ranks the accounts that joined; type "1" every
// account that traded the pair. The leaderboard ranks by traded volume on the pair (in its quote
// currency) between start and end; when a contest ends the prizes are credited to the ranked
// accounts (status "announced").
//
// Test hooks: POST /__tickets/:ref/reply {description, attachment?, close?} (a support reply),
// GET /__tickets/:email, POST /__contests/:id {start_in_ms?, end_in_ms?} (moves a contest's
// dates relative to now), GET /__referrals/:email.
'use strict';

const REFER_PERCENT = 20;     // of the fees a referred friend pays
const REFER_LINK = 'https://www.exchange.example/register?referral='; // Api.REFERLINK
const BLOG_PAGE = 10;
const HOUR = 3600 * 1000;
const DAY = 24 * HOUR;

// Lessons: [title, header, pair (coin lessons) or '', description html, days ago, likes, views]
const LESSONS = [
  ['What is a crypto exchange?', 'Basics', '', '<p>An exchange matches people who want to buy a coin with people who want to sell it. Your orders wait in the <b>order book</b> until someone takes the other side.</p>', 40, 128, 2210],
  ['Limit, market and stop-limit orders', 'Trading', '', '<p>A <b>limit</b> order trades only at your price or better. A <b>market</b> order trades at once at the best prices in the book. A <b>stop-limit</b> order waits until the last price reaches the stop, then becomes a limit order.</p>', 21, 96, 1570],
  ['Maker and taker fees', 'Trading', '', '<p>An order that rests in the book and is filled later is a <b>maker</b>; an order that fills against the book at once is a <b>taker</b>. Makers pay the lower fee.</p>', 12, 54, 880],
  ['Bitcoin: digital gold', 'Coin', 'BTC/INR', '<p>Bitcoin is the first cryptocurrency, with a fixed supply of 21 million coins. Blocks are added about every 10 minutes.</p>', 9, 210, 3400],
  ['Ethereum and smart contracts', 'Coin', 'ETH/INR', '<p>Ethereum runs programs called smart contracts. Its coin, ether, pays for the computation.</p>', 6, 143, 2020],
  ['Stablecoins: Tether (USDT)', 'Coin', 'USDT/INR', '<p>USDT aims to stay at one US dollar, so traders use it to park value between trades.</p>', 4, 77, 1310],
  ['Keep your account safe', 'Security', '', '<p>Turn on two factor authentication, never share your codes, and check the activity log for sign-ins you do not recognise.</p>', 2, 65, 940],
  ['XRP and fast payments', 'Coin', 'XRP/INR', '<p>The XRP Ledger settles payments in seconds. Deposits need the destination tag shown with the address.</p>', 1, 31, 410],
];

// Blog posts: [title, keywords, description html]. Newest first; the market update goes before them.
const POSTS = [
  ['Zero-fee week on INR pairs', 'fees, promotion', '<p>Trade any INR pair with reduced maker fees this week.</p>'],
  ['New listing: TRX', 'listing, tron', '<p>TRX trading against INR and USDT is now open.</p>'],
  ['Earn up to 9% on XRP', 'earn, staking', '<p>Lock XRP for 90 days and earn rewards paid in USDT.</p>'],
  ['How we keep your funds safe', 'security', '<p>Most funds are kept in cold wallets; withdrawals need your second factor.</p>'],
  ['Refer friends, earn commissions', 'referral', `<p>Share your referral link and earn ${REFER_PERCENT}% of your friends' trading fees.</p>`],
  ['Trading contest season', 'contest', '<p>Join the trading contests and compete for the prize pool.</p>'],
  ['Understanding TDS on crypto', 'tax, india', '<p>A 1% TDS applies to crypto withdrawals of Indian accounts to outside addresses.</p>'],
  ['UPI deposits are live', 'inr, upi', '<p>Add INR with UPI and see it credited once verified.</p>'],
  ['Mobile app update', 'app', '<p>The new app brings the pro chart and quicker order entry.</p>'],
  ['What moves the price of Bitcoin?', 'bitcoin, market', '<p>Supply, demand, news and liquidity all play their part.</p>'],
  ['A beginner\'s guide to order books', 'trading, basics', '<p>Bids on one side, asks on the other, the spread between them.</p>'],
  ['Scheduled maintenance notice', 'maintenance', '<p>Deposits of some networks pause briefly during node upgrades.</p>'],
  ['Welcome to the exchange', 'welcome', '<p>Buy, sell and store crypto against INR.</p>'],
];

// Contests: [id, name, pair, type, start offset, end offset (ms from now at reset), prizes by rank]
const CONTESTS = [
  ['1001', 'INR Trading Sprint', 'BTC/INR', '0', -1 * DAY, 6 * DAY, [5000, 3000, 2000]],
  ['1002', 'USDT Weekend Cup', 'ETH/USDT', '1', -2 * HOUR, 2 * DAY, [100, 60, 40]],
  ['1003', 'XRP Challenge', 'XRP/INR', '0', 3 * DAY, 10 * DAY, [3000, 1500, 1000, 500]],
  ['1004', 'TRX Launch Contest', 'TRX/INR', '0', -14 * DAY, -7 * DAY, [2000, 1000]],
];

module.exports = (ctx) => {
  const { app, ok, fail, str, lower, now } = ctx;
  const db = () => ctx.db();
  const mk = ctx.markets;
  const account = (req) => (ctx.userAccount ? ctx.userAccount(req) : ctx.sessionAccount(req.body || {}));
  const origin = (req) => `${req.protocol}://${req.get('host')}`;
  const iso = (ms) => new Date(ms).toISOString();
  const time = (ms) => new Date(ms).toISOString().replace('T', ' ').slice(0, 19);
  const fmt = (v, dp = 8) => {
    const s = Number(v).toFixed(dp);
    return s.includes('.') ? s.replace(/0+$/, '').replace(/\.$/, '') : s;
  };
  const fullName = (a) => `${a.first_name} ${a.last_name}`.trim();
  const shortName = (a) => `${a.first_name} ${a.last_name ? a.last_name[0] + '.' : ''}`.trim();
  const page = (l, pageNum, pageSize) => {
    const size = Math.min(Math.max(parseInt(pageSize, 10) || 10, 1), 100);
    const n = Math.max(parseInt(pageNum, 10) || 0, 0);
    return { rows: l.slice(n * size, (n + 1) * size), size, n };
  };

  let tickets, nextTicket;   // ref -> ticket
  let commissions;           // [{referrerId, friendId, currency, amount, time}]
  let lessons;               // id -> {likes Set, views Set, ...}
  let contests;              // id -> contest
  let resetAt;
  ctx.onReset(() => {
    resetAt = now();
    tickets = new Map();
    nextTicket = 100001;
    commissions = [];
    lessons = new Map(LESSONS.map(([title, header, pair, description, daysAgo, likes, views], i) => [String(i + 1), {
      id: String(i + 1), title, header, pair, description, created: resetAt - daysAgo * DAY - i * 3 * HOUR,
      baseLikes: likes, baseViews: views, likes: new Set(), views: new Set(),
    }]));
    contests = new Map(CONTESTS.map(([id, name, pair, type, s, e, prizes]) => [id, {
      id, name, pair, type, start: resetAt + s, end: resetAt + e, prizes, joined: new Set(), paid: null, created: resetAt - 20 * DAY,
    }]));
  });
  const art = (req, kind, id) => `${origin(req)}/art/${kind}/${id}.png`;
  app.get('/art/:kind(learn|blog|contest)/:file', (req, res) => ctx.placeholderPng(res));

  // ================= support =================

  const statusText = { 0: 'Open', 1: 'Answered', 2: 'Closed' };
  // An attachment must be a file this server stores (its /upload URL or hash); '' for none.
  function attachmentOf(req, v) {
    const s = str(v);
    if (!s || s === 'null') return '';
    const u = ctx.uploads && ctx.uploads.resolve(s);
    return u ? ctx.uploads.url(req, u) : null;
  }
  function createTicket(req, acc, b) {
    const subject = str(b.subject).replace(/\s+/g, ' ');
    const description = str(b.description ?? b.message);
    if (subject.length < 3) return { error: 'Please enter a subject (at least 3 characters)' };
    if (subject.length > 150) return { error: 'The subject can be at most 150 characters' };
    if (description.length < 5) return { error: 'Please describe your issue (at least 5 characters)' };
    const attachment = attachmentOf(req, b.attachment);
    if (attachment === null) return { error: 'Invalid attachment, please upload the file again' };
    const t = now();
    const ticket = { ref: 'TKT' + nextTicket++, userId: acc.id, subject, category: str(b.category) || 'General', description,
      status: 0, createdAt: t, updatedAt: t, replies: [{ description, attachment, replied: '0', at: t, by: acc.id }] };
    tickets.set(ticket.ref, ticket);
    return { ticket };
  }
  const ticketRow = (x) => ({ referenceNo: x.ref, subject: x.subject, description: x.description, category: x.category,
    status: x.status, status_text: statusText[x.status], createdAt: iso(x.createdAt), updatedAt: iso(x.updatedAt) });

  // Native new ticket {subject, description, attachment?, category?} (Bearer or body session):
  // {success, message, referenceNo}.
  app.post('/user/create_ticket', (req, res) => {
    const acc = account(req);
    if (!acc) return res.json({ success: false, status: '0', message: 'Invalid User' });
    const r = createTicket(req, acc, req.body);
    if (r.error) return res.json({ success: false, status: '0', message: r.error });
    res.json({ success: true, status: '1', message: `Ticket ${r.ticket.ref} created`, referenceNo: r.ticket.ref, data: ticketRow(r.ticket) });
  });

  // TICKET_LISTING (Bearer) {pageNum, pageSize, search, sortBy, sortOrder, searchCol, searchVal}:
  // content[]{subject, updatedAt, referenceNo, description, status (number)}.
  app.post('/user/ticket_listing', (req, res) => {
    const acc = account(req);
    if (!acc) return res.json({ success: false, status: '0', message: 'Invalid User', content: [], totalElements: 0 });
    const b = req.body;
    const q = lower(b.search);
    const col = str(b.searchCol);
    const val = lower(b.searchVal);
    let l = [...tickets.values()].filter((x) => x.userId === acc.id)
      .filter((x) => !q || lower(x.subject).includes(q) || lower(x.ref).includes(q) || lower(x.description).includes(q))
      .filter((x) => !col || !val || lower(col === 'status' ? String(x.status) : ticketRow(x)[col] ?? '').includes(val));
    const key = str(b.sortBy) === 'createdAt' ? 'createdAt' : 'updatedAt';
    l.sort((x, y) => (lower(b.sortOrder) === 'asc' ? x[key] - y[key] : y[key] - x[key]));
    const { rows, size, n } = page(l, b.pageNum, b.pageSize);
    res.json({ success: true, status: '1', message: 'Tickets', content: rows.map(ticketRow), totalElements: l.length,
      totalPages: Math.ceil(l.length / size), number: n, size });
  });

  // VIEWREPLY (GET, Bearer) user/view_reply/<referenceNo>: ticket{username, replies[]{description,
  // attachment, replied, repliedAt}} (the opening message first).
  app.get('/user/view_reply/:ref', (req, res) => {
    const acc = account(req);
    if (!acc) return res.json({ success: false, message: 'Invalid User' });
    const x = tickets.get(str(req.params.ref));
    if (!x || x.userId !== acc.id) return res.json({ success: false, message: 'Ticket not found' });
    res.json({ success: true, message: 'Ticket', ticket: { ...ticketRow(x), username: fullName(acc),
      replies: x.replies.map((r) => ({ description: r.description, attachment: r.attachment, replied: r.replied,
        repliedAt: iso(r.at), repliedBy: r.replied === '1' ? 'Support' : fullName(acc) })) } });
  });

  // REPLYCHAT (Bearer) {refNo, description, replyBy, attachment, ticketStatus 1|2, replied}: reads
  // success (boolean) and message. ticketStatus 2 closes the ticket.
  app.post('/user/reply_chat', (req, res) => {
    const acc = account(req);
    const no = (message) => res.json({ success: false, message });
    if (!acc) return no('Invalid User');
    const b = req.body;
    const x = tickets.get(str(b.refNo));
    if (!x || x.userId !== acc.id) return no('Ticket not found');
    if (x.status === 2) return no('This ticket is closed');
    const description = str(b.description);
    if (!description) return no('Please enter your message');
    if (description.length > 2000) return no('The message can be at most 2000 characters');
    const attachment = attachmentOf(req, b.attachment);
    if (attachment === null) return no('Invalid attachment, please upload the file again');
    const close = str(b.ticketStatus) === '2';
    x.replies.push({ description, attachment, replied: '0', at: now(), by: acc.id });
    x.status = close ? 2 : 0;
    x.updatedAt = now();
    res.json({ success: true, message: close ? 'Message sent and ticket closed' : 'Message sent successfully' });
  });

  // ----- the help desk's web pages (Webviewjava "list" / "create", CreateTicket) -----

  const esc = (s) => String(s).replace(/[&<>"']/g, (c) => ({ '&': '&amp;', '<': '&lt;', '>': '&gt;', '"': '&quot;', "'": '&#39;' }[c]));
  const page_ = (title, body) => `<!doctype html><html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width,initial-scale=1">
<title>${esc(title)}</title><style>body{font-family:sans-serif;margin:16px}input,textarea{width:100%;box-sizing:border-box;margin:4px 0 12px}
.t{border:1px solid #ccc;border-radius:6px;padding:8px;margin:8px 0}.e{color:#c00}</style></head><body><h2>${esc(title)}</h2>${body}</body></html>`;
  // The web pages' account: ?token= / token field (a live session), or email + password fields.
  function webAccount(req) {
    const b = { ...req.query, ...req.body };
    const token = str(b.token);
    if (token) {
      const s = db().sessions.get(token);
      return s ? db().accounts.get(s.userId) || null : null;
    }
    const acc = str(b.email) ? ctx.byEmail(b.email) : null;
    return acc && b.password !== undefined && ctx.checkPassword(String(b.password), acc.password) ? acc : null;
  }
  const signIn = (token) => (token ? `<input type="hidden" name="token" value="${esc(token)}">`
    : '<label>Email</label><input name="email" type="email"><label>Password</label><input name="password" type="password">');
  function newForm(token, error = '', b = {}) {
    return page_('New support ticket', `${error ? `<p class="e">${esc(error)}</p>` : ''}<form method="post" action="/support/tickets">
${signIn(token)}<label>Subject</label><input name="subject" value="${esc(b.subject || '')}">
<label>Describe your issue</label><textarea name="description" rows="6">${esc(b.description || '')}</textarea>
<label>Attachment URL (from an upload, optional)</label><input name="attachment" value="${esc(b.attachment || '')}">
<button type="submit">Submit ticket</button></form><p><a href="/support/tickets${token ? `?token=${esc(token)}` : ''}">My tickets</a></p>`);
  }
  function listPage(acc, token) {
    const mine = [...tickets.values()].filter((x) => x.userId === acc.id).sort((x, y) => y.updatedAt - x.updatedAt);
    const rows = mine.map((x) => `<div class="t"><b>${esc(x.ref)}</b> · ${esc(statusText[x.status])} · ${esc(time(x.updatedAt))} UTC<br>${esc(x.subject)}
${x.replies.map((r) => `<div>${r.replied === '1' ? 'Support' : 'You'}: ${esc(r.description)}${r.attachment ? ` <a href="${esc(r.attachment)}">attachment</a>` : ''}</div>`).join('')}</div>`).join('');
    return page_('My support tickets', `${rows || '<p>No tickets yet.</p>'}<p><a href="/support/tickets/new${token ? `?token=${esc(token)}` : ''}">New ticket</a></p>`);
  }
  app.get('/support/tickets/new', (req, res) => res.type('html').send(newForm(str(req.query.token))));
  app.get('/support/tickets', (req, res) => {
    const token = str(req.query.token);
    const acc = webAccount(req);
    if (!acc) {
      return res.type('html').send(page_('My support tickets', `${token ? '<p class="e">Session expired, please sign in.</p>' : ''}
<form method="post" action="/support/tickets/list">${signIn('')}<button type="submit">Show my tickets</button></form>`));
    }
    res.type('html').send(listPage(acc, token));
  });
  app.post('/support/tickets/list', (req, res) => {
    const acc = webAccount(req);
    if (!acc) return res.type('html').send(page_('My support tickets', `<p class="e">Invalid email or password</p>
<form method="post" action="/support/tickets/list">${signIn('')}<button type="submit">Show my tickets</button></form>`));
    res.type('html').send(listPage(acc, str(req.body.token)));
  });
  app.post('/support/tickets', (req, res) => {
    const token = str(req.body.token);
    const acc = webAccount(req);
    if (!acc) return res.type('html').send(newForm(token, token ? 'Session expired, please sign in' : 'Invalid email or password', req.body));
    const r = createTicket(req, acc, req.body);
    if (r.error) return res.type('html').send(newForm(token, r.error, req.body));
    res.type('html').send(page_('Ticket created', `<p>Your ticket <b>${esc(r.ticket.ref)}</b> has been created. Support will reply soon.</p>`) +
      listPage(acc, token).replace(/^<!doctype[\s\S]*?<body>/, ''));
  });

  // ================= referral =================

  const friendsOf = (acc) => [...db().accounts.values()].filter((a) => a.referred_by === acc.id)
    .sort((x, y) => Date.parse(y.created) - Date.parse(x.created));
  const kycText = (id) => (ctx.kyc ? ctx.kyc.text(id) : 'Unverified');
  const friendStatus = (a) => (kycText(a.id) === 'Verified' ? 'KYC Verified' : 'Registered');
  const inrValue = (cur, amount) => amount * (cur === 'INR' ? 1 : mk.inrRate(cur) || 0);
  const usdtValue = (cur, amount) => amount * (cur === 'USDT' ? 1 : mk.usdRate(cur) || 0);

  // Each trade of a referred account pays its referrer a share of the fee it paid.
  ctx.userTrades.onTrade((t) => {
    for (const id of [t.buyerId, t.sellerId]) {
      const friend = db().accounts.get(id);
      const referrer = friend && friend.referred_by && db().accounts.get(friend.referred_by);
      if (!referrer) continue;
      const v = ctx.userTrades.view(t, id);
      const amount = Number((v.fee * REFER_PERCENT / 100).toFixed(8));
      if (amount <= 0) continue;
      ctx.wallet.move(referrer.id, v.feeCurrency, amount);
      commissions.push({ referrerId: referrer.id, friendId: id, friendEmail: friend.email, currency: v.feeCurrency, amount,
        pair: v.p.name, time: t.time });
    }
  });
  const commissionsOf = (acc) => commissions.filter((c) => c.referrerId === acc.id).slice().reverse();

  // REFERAL_DETAILS: data{referalUrl, referCommissionPercentage, referalcount, myReferId}.
  app.post('/user/referral_details', (req, res) => {
    const acc = account(req);
    if (!acc) return fail(res, 'Invalid Token');
    const earned = {};
    for (const c of commissionsOf(acc)) earned[c.currency] = Number(((earned[c.currency] || 0) + c.amount).toFixed(8));
    ok(res, { message: 'Referral details', data: {
      referalUrl: REFER_LINK + acc.refer_code, referCommissionPercentage: String(REFER_PERCENT),
      referalcount: String(friendsOf(acc).length), myReferId: acc.refer_code,
      total_commission: Object.entries(earned).map(([currency, amount]) => ({ currency, amount: fmt(amount) })),
    } });
  });

  // REFERRAL_FRIENDS: data[]{email, createdAt, status}.
  app.post('/user/referfriendslist', (req, res) => {
    const acc = account(req);
    if (!acc) return fail(res, 'Invalid Token', { data: [] });
    ok(res, { message: 'Referred friends', data: friendsOf(acc).map((a) => ({ email: a.email, createdAt: a.created, status: friendStatus(a) })) });
  });

  // REFERRAL_COMMISION: data[]{email, type, amount, currency, createdAt} (newest first).
  app.post('/user/referraltradecomission', (req, res) => {
    const acc = account(req);
    if (!acc) return fail(res, 'Invalid Token', { data: [] });
    ok(res, { message: 'Referral commissions', data: commissionsOf(acc).map((c) => ({ email: c.friendEmail, type: 'Trade',
      amount: fmt(c.amount), currency: c.currency, pair: c.pair, createdAt: iso(c.time) })) });
  });

  // REFER_USER (Bearer, paged {pageNum, pageSize, search, ...}): content[]{email, status,
  // commission (what the friend's trades earned, valued in INR), updatedAt}.
  app.post('/user/refer_user', (req, res) => {
    const acc = account(req);
    if (!acc) return res.json({ status: '0', message: 'Invalid User', content: [], totalElements: 0 });
    const q = lower(req.body.search || req.body.searchVal);
    const l = friendsOf(acc).filter((a) => !q || lower(a.email).includes(q)).map((a) => {
      const mine = commissions.filter((c) => c.referrerId === acc.id && c.friendId === a.id);
      const inr = mine.reduce((s, c) => s + inrValue(c.currency, c.amount), 0);
      const last = mine.length ? mine[mine.length - 1].time : Date.parse(a.created);
      return { email: a.email, status: friendStatus(a), commission: `${inr.toFixed(2)} INR`, updatedAt: iso(last), createdAt: a.created };
    });
    const { rows } = page(l, req.body.pageNum, req.body.pageSize);
    res.json({ status: '1', message: 'Referred users', content: rows, totalElements: l.length });
  });

  // REFER_TRADE (Bearer, paged): content[]{email, commissionKBC (the amount, in currency),
  // commissionUSDT (its worth in USDT), currency, updatedAt}.
  app.post('/user/refer_trade', (req, res) => {
    const acc = account(req);
    if (!acc) return res.json({ status: '0', message: 'Invalid User', content: [], totalElements: 0 });
    const q = lower(req.body.search || req.body.searchVal);
    const l = commissionsOf(acc).filter((c) => !q || lower(c.friendEmail).includes(q)).map((c) => ({
      email: c.friendEmail, commissionKBC: fmt(c.amount), commissionUSDT: fmt(usdtValue(c.currency, c.amount), 6), currency: c.currency,
      amount: fmt(c.amount), pair: c.pair, updatedAt: iso(c.time) }));
    const { rows } = page(l, req.body.pageNum, req.body.pageSize);
    res.json({ status: '1', message: 'Referral trade commissions', content: rows, totalElements: l.length });
  });

  // ================= learn =================

  function lessonView(req, x, acc) {
    const p = x.pair ? mk.pairOf(x.pair) : null;
    const change = p ? mk.stats(p).change.toFixed(2) : '';
    return {
      id: x.id, trade_status: p ? '1' : '0', pair_name: p ? p.name : '', header: x.header, title: x.title,
      created_at: time(x.created), created_time: time(x.created).slice(0, 16),
      image: art(req, 'learn', x.id), icon: p ? mk.coinIcon(req, p.base) : '',
      view_count: String(x.baseViews + x.views.size), like_count: String(x.baseLikes + x.likes.size),
      fullname: p ? (p.base === 'USDT' ? 'Tether' : ({ BTC: 'Bitcoin', ETH: 'Ethereum', XRP: 'Ripple', TRX: 'Tron' }[p.base] || p.base)) : 'Exchange Academy',
      currency_symbol: p ? p.base : '', percentage: change, description: x.description,
      like_status: acc && x.likes.has(acc.id) ? '1' : '0', view_status: acc && x.views.has(acc.id) ? '1' : '0',
      seo_url: `https://exchange.example/learn/${x.id}`,
    };
  }
  // learn_list {user_id, token, deviceType}: status "true", utc_time, result[] (newest first).
  app.post('/user/get_learninglist', (req, res) => {
    const acc = account(req);
    if (!acc) return res.json({ status: 'false', message: 'Invalid Token', result: [] });
    const l = [...lessons.values()].sort((x, y) => y.created - x.created).map((x) => lessonView(req, x, acc));
    res.json({ status: 'true', message: 'Learning list', utc_time: time(now()), result: l });
  });

  // learn_initiate {type "1" like (post_id one id) | "0" viewed (post_id a JSON array of ids)}:
  // status "true" and data.
  app.post('/user/learning_status', (req, res) => {
    const acc = account(req);
    const no = (message) => res.json({ status: 'false', message });
    if (!acc) return no('Invalid Token');
    const type = str(req.body.type);
    if (type === '1') {
      const x = lessons.get(str(req.body.post_id));
      if (!x) return no('Lesson not found');
      if (x.likes.has(acc.id)) return no('You have already liked this lesson');
      x.likes.add(acc.id);
      return res.json({ status: 'true', message: 'Liked', data: { post_id: x.id, like_count: String(x.baseLikes + x.likes.size), like_status: '1' } });
    }
    if (type !== '0') return no('Invalid type');
    let ids = [];
    const raw = str(req.body.post_id);
    try { ids = raw.startsWith('[') ? JSON.parse(raw) : raw.split(','); } catch { return no('Invalid post list'); }
    ids = [...new Set(ids.map((v) => str(v)).filter(Boolean))];
    if (ids.some((id) => !lessons.has(id))) return no('Lesson not found');
    for (const id of ids) lessons.get(id).views.add(acc.id);
    res.json({ status: 'true', message: 'Views recorded', data: { viewed: ids.map((id) => ({ post_id: id,
      view_count: String(lessons.get(id).baseViews + lessons.get(id).views.size) })) } });
  });

  // ================= blog =================

  // The newest post: a market update from the tickers of the INR pairs.
  function marketPost() {
    const lines = mk.pairs.filter((p) => p.quote === 'INR').map((p) => {
      const s = mk.stats(p);
      return `<li>${p.name}: ${mk.fmtPrice(p, s.last)} INR (${s.change >= 0 ? '+' : ''}${s.change.toFixed(2)}% in 24h)</li>`;
    });
    return ['Market update', 'market, prices, ' + mk.pairs.filter((p) => p.quote === 'INR').map((p) => p.base).join(', '),
      `<p>Prices at ${time(now())} UTC:</p><ul>${lines.join('')}</ul>`];
  }
  // INFO {page (from 1)}: status "true", data[]{meta_keywords, description, title, image}.
  app.post('/user/blogList', (req, res) => {
    const pg = str(req.body.page || '1');
    if (!/^[1-9][0-9]*$/.test(pg)) return res.json({ status: 'false', message: 'Invalid page', data: [] });
    const all = [marketPost(), ...POSTS];
    const n = Number(pg);
    const rows = all.slice((n - 1) * BLOG_PAGE, n * BLOG_PAGE);
    const pages = Math.ceil(all.length / BLOG_PAGE);
    if (!rows.length) return res.json({ status: 'false', message: 'No more posts', data: [], page: pg, total_pages: String(pages) });
    res.json({ status: 'true', message: 'Blog', page: pg, total_pages: String(pages), total: String(all.length),
      data: rows.map(([title, meta_keywords, description], i) => ({ id: String((n - 1) * BLOG_PAGE + i + 1), title, meta_keywords, description,
        image: art(req, 'blog', (n - 1) * BLOG_PAGE + i + 1) })) });
  });

  // ================= trade contests =================

  const stateOf = (c, t = now()) => (t < c.start ? 'upcoming' : t < c.end ? 'active' : c.paid ? 'announced' : 'completed');
  const quoteOf = (c) => mk.pairOf(c.pair).quote;
  // Accounts ranked by their volume (quote currency) on the pair between start and end.
  function board(c, upto = now()) {
    const p = mk.pairOf(c.pair);
    const stats = new Map();
    for (const t of ctx.userTrades.all()) {
      if (t.pair !== p.key || t.buyerId === t.sellerId || t.time < c.start || t.time >= Math.min(c.end, upto)) continue;
      for (const id of new Set([t.buyerId, t.sellerId])) {
        if (id === mk.MM_ID || (c.type === '0' && !c.joined.has(id))) continue;
        const s = stats.get(id) || { trades: 0, volume: 0 };
        s.trades += 1;
        s.volume += t.price * t.amount;
        stats.set(id, s);
      }
    }
    return [...stats].filter(([id]) => db().accounts.has(id))
      .sort((x, y) => y[1].volume - x[1].volume || y[1].trades - x[1].trades)
      .map(([id, s], i) => ({ rank: String(i + 1), user_id: id, fullname: shortName(db().accounts.get(id)), total_trades: String(s.trades),
        total: s.volume.toFixed(p.pl), volume: s.volume }));
  }
  // Pays the prizes of ended contests once, to the ranked accounts with some volume.
  function settleContests() {
    for (const c of contests.values()) {
      if (c.paid || now() < c.end) continue;
      const cur = quoteOf(c);
      c.paid = board(c, c.end).slice(0, c.prizes.length).map((r, i) => {
        ctx.wallet.move(r.user_id, cur, c.prizes[i]);
        return { ...r, prize: c.prizes[i] };
      });
    }
  }
  setInterval(() => { try { settleContests(); } catch (e) { console.error('contests', e); } }, 15000).unref();

  function contestRow(req, c, acc) {
    const p = mk.pairOf(c.pair);
    const pool = c.prizes.reduce((s, x) => s + x, 0);
    return {
      id: c.id, contest_id: c.id, contest_name: c.name, pair_id: p.id, pair_name: p.name, pair_name_sec_currency: p.quote,
      total_ranks: String(c.prizes.length), prize_pool: `${pool} ${p.quote}`, date: time(c.created),
      start_date: time(c.start), end_date: time(c.end), status: stateOf(c), contest_type: c.type,
      contest_image: art(req, 'contest', c.id), from_currency: mk.coinIcon(req, p.base), to_currency: mk.coinIcon(req, p.quote),
      join_status: acc && (c.type === '1' ? board(c).some((r) => r.user_id === acc.id) : c.joined.has(acc.id)) ? '1' : '0',
    };
  }
  // A contest request's account: a live session when a token is sent (guests may look).
  function optionalAccount(req) {
    if (!str(req.body.token) && !/^Bearer /i.test(str(req.get('authorization')))) return { acc: null };
    const acc = account(req);
    return acc ? { acc } : { error: 'Invalid Token' };
  }

  // TRADE_CONTEST_LIST {user_id, token, device_type}: data{pending_contests[], acive_contests[],
  // complete_contests[]}.
  app.post('/user/get_tradecontest_list', (req, res) => {
    settleContests();
    const { acc, error } = optionalAccount(req);
    if (error) return fail(res, error, { responseCode: 'failure' });
    const all = [...contests.values()].sort((x, y) => x.start - y.start);
    const of = (states) => all.filter((c) => states.includes(stateOf(c))).map((c) => contestRow(req, c, acc));
    ok(res, { responseCode: 'success', message: 'Trade contests', data: {
      pending_contests: of(['upcoming']), acive_contests: of(['active']), complete_contests: of(['completed', 'announced']).reverse(),
    } });
  });

  // JOIN_API {contest_id}: reads status, responseCode, message.
  app.post('/user/join_tradecontest', (req, res) => {
    const no = (m) => fail(res, m, { responseCode: 'failure' });
    const acc = account(req);
    if (!acc) return no('Invalid Token');
    const c = contests.get(str(req.body.contest_id));
    if (!c) return no('Contest not found');
    const st = stateOf(c);
    if (st === 'completed' || st === 'announced') return no('This contest has ended');
    if (c.type === '1') return no(`Every trade on ${c.pair} counts in this contest, no need to join`);
    if (c.joined.has(acc.id)) return no('You have already joined this contest');
    c.joined.add(acc.id);
    ok(res, { responseCode: 'success', message: `You have joined ${c.name}`, join_status: '1' });
  });

  // LEADERBOARD {contest_id, type}: data{contest_price[]{rank, winnig_price}, leader_board[],
  // join_status, no_data_content, price_currency, trade_contest{...}}. On failure the screen
  // shows responseCode, so it carries the reason.
  app.post('/user/tradecontest_view', (req, res) => {
    settleContests();
    const { acc, error } = optionalAccount(req);
    if (error) return fail(res, error, { responseCode: error });
    const c = contests.get(str(req.body.contest_id));
    if (!c) return fail(res, 'Contest not found', { responseCode: 'Contest not found' });
    const p = mk.pairOf(c.pair);
    const st = stateOf(c);
    const rows = st === 'upcoming' ? [] : (c.paid || board(c)).map(({ rank, fullname, total_trades, total, prize }) =>
      ({ rank, fullname, total_trades, total, ...(prize !== undefined ? { prize: String(prize) } : {}) }));
    const row = contestRow(req, c, acc);
    ok(res, { responseCode: 'success', message: 'Contest', data: {
      contest_price: c.prizes.map((x, i) => ({ rank: String(i + 1), winnig_price: String(x) })),
      leader_board: rows, join_status: row.join_status, price_currency: p.quote,
      no_data_content: st === 'upcoming' ? 'The leaderboard opens when the contest starts'
        : c.type === '1' ? `No trades on ${p.name} yet. Every trade on the pair counts.` : 'No participant has traded yet',
      trade_contest: { contest_id: c.id, contest_name: c.name, pair_name: p.name, prize_pool: String(c.prizes.reduce((s, x) => s + x, 0)),
        total_ranks: String(c.prizes.length), start_date: time(c.start), end_date: time(c.end), status: st, contest_type: c.type,
        contest_cms: `<p>Trade ${p.name} between ${time(c.start)} and ${time(c.end)} UTC. The accounts with the highest traded volume win the prizes, paid in ${p.quote} when the contest ends.</p>`,
        terms: `<p>${c.type === '1' ? 'Every account trading the pair takes part.' : 'Only accounts that join before trading are ranked; volume counts from the contest start.'} Trades with yourself and the market maker's own trades do not count. Prizes are credited to your ${p.quote} balance.</p>` },
    } });
  });

  // ================= test helpers =================

  app.post('/__tickets/:ref/reply', (req, res) => {
    const x = tickets.get(str(req.params.ref));
    if (!x) return res.status(404).json({ error: 'no such ticket' });
    const attachment = attachmentOf(req, req.body.attachment);
    if (attachment === null) return res.status(400).json({ error: 'attachment is not a stored upload' });
    x.replies.push({ description: str(req.body.description) || 'Thank you, we are looking into it.', attachment, replied: '1', at: now(), by: 'support' });
    x.status = req.body.close === true || str(req.body.close) === 'true' ? 2 : 1;
    x.updatedAt = now();
    res.json(ticketRow(x));
  });
  app.get('/__tickets/:email', (req, res) => {
    const acc = ctx.byEmail(req.params.email);
    if (!acc) return res.status(404).json({ error: 'no such account' });
    res.json([...tickets.values()].filter((x) => x.userId === acc.id).map((x) => ({ ...ticketRow(x), replies: x.replies })));
  });
  app.post('/__contests/:id', (req, res) => {
    const c = contests.get(str(req.params.id));
    if (!c) return res.status(404).json({ error: 'no such contest' });
    if (req.body.start_in_ms !== undefined) c.start = now() + Number(req.body.start_in_ms);
    if (req.body.end_in_ms !== undefined) c.end = now() + Number(req.body.end_in_ms);
    if (c.end <= c.start) return res.status(400).json({ error: 'end must be after start' });
    settleContests();
    res.json({ id: c.id, status: stateOf(c), start_date: time(c.start), end_date: time(c.end), paid: c.paid });
  });
  app.get('/__referrals/:email', (req, res) => {
    const acc = ctx.byEmail(req.params.email);
    if (!acc) return res.status(404).json({ error: 'no such account' });
    res.json({ refer_code: acc.refer_code, friends: friendsOf(acc).map((a) => a.email), commissions: commissionsOf(acc) });
  });
};
