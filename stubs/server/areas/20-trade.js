// Trading: the order book of each pair, order placing and matching, open and
// completed orders, cancelling, pair balances, and the market maker that keeps liquidity in the
// books and moves prices.
//
// The exchange's rules, as done here:
// - limit, market and stop-limit orders, buy and sell. A limit or stop-limit order locks its funds
//   when placed (wallet hold: price x amount of the quote currency for a buy, the amount of the
//   coin for a sell); a cancel frees what is still locked.
// - An incoming order that crosses resting orders is matched at the resting order's price, best
//   price first, oldest first, wholly or partly. The resting order pays the maker fee and the
//   incoming one the taker fee (percent of what each receives). Every match is a trade recorded
//   with ctx.markets (last price, 24h figures, candles and history come from those trades).
// - A market order fills against the book at once (an error when that side of the book is empty
//   or the balance is short); what the book cannot fill is dropped.
// - A stop-limit order waits (funds locked) until the last price reaches its stop price, from the
//   side the price was on when it was placed; then it becomes a limit order at its price. The app
//   sends no stop field yet: stop_price / stopprice / stop is read when sent, else the limit price
//   is the stop.
// - The market maker (ctx.markets.MM_ID, no account, cannot sign in) quotes a ladder of bids and
//   asks around each pair's price at start, after reset and on every step of its random walk
//   (every MARKET_WALK_MS, default 5 s): it moves the price a little, re-quotes (its new orders
//   match any user order they cross) and trades a small lot at the new price inside the spread.
//
// Socket.IO events:
//   default path: connectroom {datakey} -> emitorderbooks {type "snapshot", status "1", data{bids,
//     asks}} and lpemitorderbooks {sync "0", response{"BTC_INR": [{buy{buys, bestprice},
//     sell{sells, bestprice}, order_type}]}}, again to the pair's room whenever its book changes.
//   hub path: joinPair {pairName "BTC-INR"} -> orderbook {status "1", data{bids, asks}} and
//     l2orderbook {type "snapshot", data{bids, asks}}; on changes orderbook again and l2orderbook
//     {type "l2update", data{changes[["buy"|"sell", price, amount ("0" = level gone)]]}}.
//     join {userGuid} -> that user's orderPlace {success, operation "10" placed / "20" partly
//     filled / "30" filled, data[order], userBalance[]} and cancelOrder {success, body{order_id,
//     userBalance[]}, userBalance[]}.
//   both paths: giveUserBalance / p2pconnection {pair, user_id} -> getUserBalance [{currency_symbol,
//     balance}] now and after each balance change, and getUserOrderBookStatus {trade_id, type,
//     status "partially"|"filled", filledAmount, remainingAmount, filledpercentage, pair_name}
//     when one of the user's orders fills.
// Book levels are [price, amount] strings, bids best (highest) first, asks best (lowest) first.
//
// Helpers put on ctx.trade: bookData("BTC_INR") {bids, asks}; balances(userId, [currencies]) as the
// screens read them; place(userId, "BTC_INR", "buy"|"sell", "limit"|"market"|"stoplimit", price,
// amount, stop) -> {ok, message, order}.
//
// Test helpers (not used by the app): POST /__market {walk: true|false, interval_ms, steps: n}
// starts/stops the walk, sets its period, or runs n steps now (the setting outlives /__reset);
// GET /__market/:pair shows the book, last price and open stop orders.
'use strict';

const LEVELS = 8;          // market-maker quotes per side
const SPREAD = 0.0015;     // distance between its levels (fraction of the price)
const PAGE = 10;           // rows per page of the order lists
const BOOK_ROWS = 20;      // levels sent per side
const MM_FUNDS = 1e8;      // what the market maker holds of each currency
const EPS = 1e-12;

module.exports = (ctx) => {
  const { app, io, hub, str, wallet, markets: mk } = ctx;
  const MM = mk.MM_ID;
  const r8 = (x) => Number(Number(x).toFixed(8));

  let orders;   // id -> order
  let books;    // pair key -> {bids: [order], asks: [order]}
  let stops;    // pair key -> [waiting stop-limit orders]
  let levelsSent; // pair key -> {buy: Map price -> amount, sell: ...} as last pushed to the hub
  let nextId, mmId; // state is (re)built by the onReset at the end of this file

  // ---------- sessions ----------

  // The signed-in account of a request: body user_id + token, or Authorization: Bearer <token>
  // (Pair_Wallet and other older callers) whose session must then match any user_id sent.
  function account(req) {
    const b = req.body || {};
    const acc = ctx.sessionAccount(b);
    if (acc) return acc;
    const m = /^Bearer\s+(.+)$/i.exec(str(req.get('authorization')));
    if (!m) return null;
    const s = ctx.db().sessions.get(m[1].trim());
    if (!s || (str(b.user_id) && str(b.user_id) !== s.userId)) return null;
    return ctx.db().accounts.get(s.userId) || null;
  }
  const INVALID_USER = 'Invalid User';

  // ---------- views ----------

  const rem = (o) => Math.max(0, mk.amount(mk.pairOf(o.pair), o.amount - o.filled));
  const isOpen = (o) => ['open', 'partially', 'pending'].includes(o.status);
  function orderView(o) {
    const p = mk.pairOf(o.pair);
    const avg = o.filled > 0 ? o.cost / o.filled : o.price;
    const shownPrice = o.type === 'market' ? avg : o.price;
    return {
      trade_id: o.id, id: o.id, pair_name: p.name, pair: p.key, type: o.side, order_type: o.type,
      amount: mk.fmtAmount(p, o.amount), filledAmount: mk.fmtAmount(p, o.filled), remainingAmount: mk.fmtAmount(p, rem(o)),
      price: mk.fmtPrice(p, shownPrice), average_price: mk.fmtPrice(p, avg), stopprice: o.stop ? mk.fmtPrice(p, o.stop) : '',
      total: r8(shownPrice * o.amount).toFixed(8), filled_total: r8(o.cost).toFixed(8),
      filledpercentage: (o.amount > 0 ? o.filled / o.amount * 100 : 0).toFixed(2),
      status: o.status, antime: mk.time(o.time), updated_at: mk.time(o.updated),
      fee: r8(o.fee).toFixed(8), fee_currency: o.side === 'buy' ? p.base : p.quote, tds: '0', tds_fee: '0',
    };
  }
  // A closed order as the completed lists show it: what was filled, at its average price.
  function doneView(o) {
    const p = mk.pairOf(o.pair);
    const v = orderView(o);
    return { ...v, amount: mk.fmtAmount(p, o.filled), price: mk.fmtPrice(p, o.cost / o.filled), total: r8(o.cost).toFixed(8) };
  }
  const balances = (userId, curs) => Object.entries(wallet.all(userId))
    .filter(([c]) => !curs || curs.includes(c))
    .map(([c, e]) => ({ currency_symbol: c, balance: r8(e.available).toFixed(8), hold: r8(e.hold).toFixed(8) }));

  // Aggregated levels [price, amount] of one side, best first.
  function levels(p, side, n = BOOK_ROWS) {
    const list = books.get(p.key)[side === 'buy' ? 'bids' : 'asks'];
    const out = [];
    for (const o of list) {
      const price = mk.fmtPrice(p, o.price);
      const last = out[out.length - 1];
      if (last && last[0] === price) last[1] += rem(o);
      else { if (out.length === n) break; out.push([price, rem(o)]); }
    }
    return out.map(([price, a]) => [price, mk.fmtAmount(p, a)]);
  }
  const bookData = (p) => ({ bids: levels(p, 'buy'), asks: levels(p, 'sell') });
  function lpBook(p) {
    const { bids, asks } = bookData(p);
    const entry = [{ order_type: 'limit',
      buy: { buys: bids, bestprice: bids[0] ? bids[0][0] : '0' }, sell: { sells: asks, bestprice: asks[0] ? asks[0][0] : '0' } }];
    return { sync: '0', pair_name: p.name, response: { [p.key]: entry, [p.name]: entry, [`${p.base}-${p.quote}`]: entry } };
  }

  // ---------- pushes ----------

  const userRoom = (id) => 'user:' + id;
  const balRoom = (id) => 'bal:' + id;
  function pushBalance(userId) {
    if (userId === MM) return;
    const b = balances(userId);
    io.to(balRoom(userId)).emit('getUserBalance', b);
    hub.to(balRoom(userId)).emit('getUserBalance', b);
  }
  // orderPlace to the owner's hub room, and the order's status to its balance listeners.
  function pushOrder(o, operation) {
    if (o.userId === MM) return;
    const bal = balances(o.userId);
    const v = orderView(o);
    hub.to(userRoom(o.userId)).emit('orderPlace', { success: true, operation, message: operationText[operation], data: [v], userBalance: bal });
    if (operation !== '10') {
      const st = { trade_id: v.trade_id, type: v.type, status: v.status, filledAmount: v.filledAmount,
        remainingAmount: v.remainingAmount, filledpercentage: v.filledpercentage, pair_name: v.pair_name, amount: v.amount, price: v.price };
      io.to(balRoom(o.userId)).emit('getUserOrderBookStatus', st);
      hub.to(balRoom(o.userId)).emit('getUserOrderBookStatus', st);
    }
  }
  const operationText = { 10: 'Order placed', 20: 'Order partially filled', 30: 'Order filled' };

  // Book pushes after a change (ctx.markets batches them with the trade pushes).
  mk.onFlush((key, f) => {
    if (!f.book) return;
    const p = mk.pairOf(key);
    const room = mk.room(p);
    const data = bookData(p);
    io.to(room).emit('emitorderbooks', { type: 'snapshot', status: '1', pair_name: p.name, data });
    io.to(room).emit('lpemitorderbooks', lpBook(p));
    hub.to(room).emit('orderbook', { status: '1', pair_name: p.name, data });
    const next = { buy: new Map(data.bids), sell: new Map(data.asks) };
    const prev = levelsSent.get(p.key);
    levelsSent.set(p.key, next);
    // the first push after a reset is a whole book, later ones the levels that changed
    if (!prev) return hub.to(room).emit('l2orderbook', { type: 'snapshot', pair_name: p.name, data });
    const changes = [];
    for (const side of ['buy', 'sell']) {
      for (const [price, a] of next[side]) if (prev[side].get(price) !== a) changes.push([side, price, a]);
      for (const price of prev[side].keys()) if (!next[side].has(price)) changes.push([side, price, '0']);
    }
    if (changes.length) hub.to(room).emit('l2orderbook', { type: 'l2update', pair_name: p.name, data: { changes } });
  });

  // ---------- matching ----------

  const feeRate = (o, maker) => (o.userId === MM ? 0 : (maker ? mk.pairOf(o.pair).maker : mk.pairOf(o.pair).taker) / 100);

  // Settles one match between the incoming order and a resting one at the resting price.
  function settle(p, taker, maker, qty) {
    const price = maker.price;
    const buy = taker.side === 'buy' ? taker : maker;
    const sell = taker.side === 'buy' ? maker : taker;
    const value = r8(price * qty);
    // buyer pays quote (from its lock when it has one) and gets the coin less its fee
    if (buy.holdLeft !== null) {
      const last = rem(buy) - qty <= EPS;
      const portion = last ? buy.holdLeft : Math.min(buy.holdLeft, r8(buy.price * qty));
      const pay = value > portion && value - portion < 1e-6 ? portion : value; // rounding dust
      wallet.move(buy.userId, p.quote, r8(portion - pay), -portion);
      buy.holdLeft = r8(buy.holdLeft - portion);
    } else {
      wallet.move(buy.userId, p.quote, -value);
    }
    const buyFee = r8(qty * feeRate(buy, buy === maker));
    wallet.move(buy.userId, p.base, r8(qty - buyFee));
    // seller gives the coin (from its lock when it has one) and gets quote less its fee
    if (sell.holdLeft !== null) {
      const portion = Math.min(sell.holdLeft, qty);
      wallet.move(sell.userId, p.base, 0, -portion);
      sell.holdLeft = r8(sell.holdLeft - portion);
    } else {
      wallet.move(sell.userId, p.base, -qty);
    }
    const sellFee = r8(value * feeRate(sell, sell === maker));
    wallet.move(sell.userId, p.quote, r8(value - sellFee));
    const now = Date.now();
    for (const [o, fee] of [[buy, buyFee], [sell, sellFee]]) {
      o.filled = mk.amount(p, o.filled + qty);
      o.cost = r8(o.cost + value);
      o.fee = r8(o.fee + fee);
      o.updated = now;
    }
    mk.recordTrade({ pair: p.key, price, amount: qty, side: taker.side, buyerId: buy.userId, sellerId: sell.userId });
  }

  // Frees what an order still has locked and closes it.
  function close(o, status) {
    const p = mk.pairOf(o.pair);
    if (o.holdLeft > 0) {
      const cur = o.side === 'buy' ? p.quote : p.base;
      const held = Math.min(o.holdLeft, wallet.get(o.userId, cur).hold);
      wallet.move(o.userId, cur, held, -held);
    }
    o.holdLeft = o.holdLeft === null ? null : 0;
    o.status = status;
    o.updated = Date.now();
    if (o.userId === MM) orders.delete(o.id); // its closed orders are of no use to anyone
  }

  const sideList = (p, side) => books.get(p.key)[side === 'buy' ? 'bids' : 'asks'];
  // Best price first, then oldest first.
  function rest(p, o) {
    const list = sideList(p, o.side);
    const better = o.side === 'buy' ? (a, b) => a.price > b.price : (a, b) => a.price < b.price;
    let i = list.findIndex((x) => better(o, x));
    if (i < 0) i = list.length;
    list.splice(i, 0, o);
  }
  function unrest(p, o) {
    const list = sideList(p, o.side);
    const i = list.indexOf(o);
    if (i >= 0) list.splice(i, 1);
  }

  // Matches an incoming order against the other side of the book; returns the resting orders it
  // touched. A limit order keeps what is left in the book; a market order drops it.
  function match(p, o) {
    const opposite = sideList(p, o.side === 'buy' ? 'sell' : 'buy');
    const touched = [];
    while (rem(o) > EPS && opposite.length) {
      const m = opposite[0];
      if (o.type !== 'market' && (o.side === 'buy' ? m.price > o.price : m.price < o.price)) break;
      let qty = Math.min(rem(o), rem(m));
      if (o.type === 'market' && o.side === 'buy') {
        const afford = Math.floor(wallet.get(o.userId, p.quote).available / m.price * 10 ** p.al) / 10 ** p.al;
        qty = Math.min(qty, afford);
        if (qty <= EPS) break;
      }
      settle(p, o, m, qty);
      if (rem(m) <= EPS) { opposite.shift(); close(m, 'filled'); } else m.status = 'partially';
      if (!touched.includes(m)) touched.push(m);
    }
    if (rem(o) <= EPS) close(o, 'filled');
    else if (o.type === 'market') close(o, o.filled > 0 ? 'filled' : 'cancelled');
    else { o.status = o.filled > 0 ? 'partially' : 'open'; rest(p, o); }
    mk.touch(p.key, { book: true });
    return touched;
  }

  function newOrder(userId, p, side, type, price, amount, stop) {
    return { id: null, userId, pair: p.key, side, type, price, amount, stop: stop || 0, stopUp: null,
      filled: 0, cost: 0, fee: 0, holdLeft: null, status: 'open', time: Date.now(), updated: Date.now() };
  }
  // Gives an accepted order its id (trade_id) and keeps it.
  function register(o) {
    o.id = o.userId === MM ? 'mm' + mmId++ : String(nextId++);
    orders.set(o.id, o);
    return o;
  }
  // Locks the funds of a limit/stop order; false when the balance is short.
  function lock(o) {
    const p = mk.pairOf(o.pair);
    const [cur, need] = o.side === 'buy' ? [p.quote, r8(o.price * o.amount)] : [p.base, o.amount];
    if (!wallet.move(o.userId, cur, -need, need)) return false;
    o.holdLeft = need;
    return true;
  }

  // Runs an order through the book and tells its owner and the owners of the orders it met.
  function execute(p, o, wasWaiting = false) {
    const touched = match(p, o);
    const op = isOpen(o) ? (wasWaiting ? (o.filled > 0 ? '20' : null) : '10') : '30';
    if (op) pushOrder(o, op);
    for (const m of touched) pushOrder(m, m.status === 'filled' ? '30' : '20');
    const users = new Set([o.userId, ...touched.map((m) => m.userId)]);
    for (const u of users) pushBalance(u);
    triggerStops(p);
  }

  // Stop-limit orders whose stop the last price has reached become limit orders.
  function triggerStops(p, depth = 0) {
    if (depth > 20) return;
    const last = mk.last(p);
    const waiting = stops.get(p.key);
    const due = waiting.filter((o) => (o.stopUp ? last >= o.stop : last <= o.stop));
    if (!due.length) return;
    stops.set(p.key, waiting.filter((o) => !due.includes(o)));
    for (const o of due) {
      o.status = 'open';
      o.updated = Date.now();
      execute(p, o, true);
    }
    triggerStops(p, depth + 1);
  }

  // ---------- placing ----------

  const num = (v) => { const s = str(v); return /^[0-9]*\.?[0-9]+(e-?[0-9]+)?$/i.test(s) ? Number(s) : NaN; };

  // Places an order for a user (or the market maker); returns {ok, message, order}.
  function place(userId, p, side, type, rawPrice, rawAmount, rawStop) {
    const amount = Math.floor(num(rawAmount) * 10 ** p.al + 1e-6) / 10 ** p.al;
    if (str(rawAmount) === '') return { message: 'Amount should not be empty' };
    if (!(amount > 0)) return { message: `Please enter a valid amount (at least ${mk.fmtAmount(p, 10 ** -p.al)} ${p.base})` };
    if (type === 'market') {
      const book = sideList(p, side === 'buy' ? 'sell' : 'buy');
      if (!book.length) return { message: `No ${side === 'buy' ? 'sell' : 'buy'} orders in the order book` };
      let left = amount, value = 0;
      for (const m of book) { const q = Math.min(left, rem(m)); value += q * m.price; left -= q; if (left <= EPS) break; }
      if (value < p.minTotal) return { message: `Minimum order value is ${p.minTotal} ${p.quote}` };
      const have = wallet.get(userId, side === 'buy' ? p.quote : p.base).available;
      if (side === 'buy' ? r8(value) > have : amount > have) return { message: 'Insufficient balance' };
      const o = register(newOrder(userId, p, side, type, 0, amount));
      execute(p, o);
      const full = o.filled >= amount - EPS;
      return { ok: true, order: o, message: full ? 'Order executed successfully'
        : `Order partly executed: ${mk.fmtAmount(p, o.filled)} of ${mk.fmtAmount(p, amount)} ${p.base}; the order book had no more` };
    }
    if (str(rawPrice) === '') return { message: 'Price should not be empty' };
    const price = mk.price(p, num(rawPrice));
    if (!(price > 0)) return { message: 'Please enter a valid price' };
    let stop = 0;
    if (type === 'stoplimit') {
      stop = str(rawStop) === '' ? price : mk.price(p, num(rawStop));
      if (!(stop > 0)) return { message: 'Please enter a valid stop price' };
    }
    if (r8(price * amount) < p.minTotal) return { message: `Minimum order value is ${p.minTotal} ${p.quote}` };
    const o = newOrder(userId, p, side, type, price, amount, stop);
    if (!lock(o)) return { message: 'Insufficient balance' };
    register(o);
    if (type === 'stoplimit') {
      const last = mk.last(p);
      o.stopUp = stop >= last;
      if (stop === last) { execute(p, o); }
      else { o.status = 'pending'; stops.get(p.key).push(o); pushOrder(o, '10'); pushBalance(userId); }
      return { ok: true, order: o, message: o.status === 'pending' ? 'Stop-limit order placed; it waits for the stop price' : 'Order placed successfully' };
    }
    execute(p, o);
    return { ok: true, order: o, message: o.status === 'filled' ? 'Order placed and filled' : 'Order placed successfully' };
  }

  function cancel(o) {
    const p = mk.pairOf(o.pair);
    if (o.status === 'pending') stops.set(p.key, stops.get(p.key).filter((x) => x !== o));
    else unrest(p, o);
    close(o, 'cancelled');
    mk.touch(p.key, { book: true });
    if (o.userId === MM) return;
    const bal = balances(o.userId);
    hub.to(userRoom(o.userId)).emit('cancelOrder', { success: true, message: 'Order cancelled',
      body: { order_id: o.id, trade_id: o.id, pair_name: p.name, type: o.side, userBalance: bal }, userBalance: bal });
    pushBalance(o.userId);
  }

  // ---------- the market maker ----------

  // Replaces the market maker's quotes on a pair with a ladder around mid.
  function quote(p, mid) {
    const book = books.get(p.key);
    for (const o of [...book.bids, ...book.asks]) if (o.userId === MM) cancel(o);
    const tick = 10 ** -p.pl;
    const lot = mk.lotOf(p);
    let bid = mid, ask = mid;
    for (let k = 1; k <= LEVELS; k++) {
      bid = Math.min(mk.price(p, mid * (1 - SPREAD * k)), mk.price(p, bid - tick));
      ask = Math.max(mk.price(p, mid * (1 + SPREAD * k)), mk.price(p, ask + tick));
      const size = (n) => Math.max(mk.amount(p, lot * (0.5 + 0.3 * k) * (0.8 + 0.4 * mk.rng())), 10 ** -p.al) * n;
      if (bid > 0) place(MM, p, 'buy', 'limit', String(bid), String(size(1)));
      place(MM, p, 'sell', 'limit', String(ask), String(size(1)));
    }
  }
  // One step of the walk: a small random move (pulled gently back to the reference price),
  // fresh quotes, and a small market-maker trade at the new price within the spread.
  function step(p) {
    for (const cur of [p.base, p.quote]) {
      if (wallet.get(MM, cur).available < MM_FUNDS / 10) wallet.move(MM, cur, MM_FUNDS);
    }
    const last = mk.last(p);
    const move = (mk.rng() - 0.5) * 0.004 + 0.02 * (p.anchor - last) / last;
    let mid = Math.max(mk.price(p, last * (1 + move)), 10 ** -p.pl);
    quote(p, mid);
    const bestBid = sideList(p, 'buy')[0];
    const bestAsk = sideList(p, 'sell')[0];
    if (bestBid && mid <= bestBid.price) mid = bestBid.price;
    if (bestAsk && mid >= bestAsk.price) mid = bestAsk.price;
    const amount = Math.max(mk.amount(p, mk.lotOf(p) * (0.05 + 0.2 * mk.rng())), 10 ** -p.al);
    mk.recordTrade({ pair: p.key, price: mid, amount, side: mid >= last ? 'buy' : 'sell', buyerId: MM, sellerId: MM });
    triggerStops(p);
  }

  let walkMs = Number(process.env.MARKET_WALK_MS || 5000);
  let walkTimer = null;
  function setWalk(on) {
    if (walkTimer) { clearInterval(walkTimer); walkTimer = null; }
    if (on && walkMs > 0) {
      walkTimer = setInterval(() => {
        for (const p of mk.pairs) { try { step(p); } catch (e) { console.error('market walk', e); } }
      }, walkMs);
      walkTimer.unref();
    }
  }
  setWalk(true);

  // ---------- HTTP ----------

  const side = (v) => ({ buy: 'buy', sell: 'sell' }[str(v).toLowerCase()]);
  const orderType = (v) => ({ limit: 'limit', market: 'market', stoplimit: 'stoplimit', stopprice: 'stoplimit', stop: 'stoplimit' }[
    str(v).toLowerCase().replace(/[\s_-]+/g, '')]);

  // Retrofit placeOrder (TradeFragment): form user_id, token, pair "BTC_INR", type buy|sell,
  // order_type limit|market|stoplimit, amount, price (+ stop_price); reads status "true" and message.
  app.post('/trade/place_order', (req, res) => {
    const b = req.body;
    const no = (message) => res.json({ status: 'false', success: 'false', responseCode: 'failure', message });
    const acc = account(req);
    if (!acc) return no(INVALID_USER);
    const p = mk.pairOf(b.pair ?? b.pair_name);
    if (!p) return no('Invalid pair');
    const s = side(b.type ?? b.side);
    if (!s) return no('Please choose buy or sell');
    const t = orderType(b.order_type ?? b.ordertype ?? 'limit');
    if (!t) return no('Invalid order type');
    const r = place(acc.id, p, s, t, b.price, b.amount, b.stop_price ?? b.stopprice ?? b.stop ?? b.trigger_price);
    if (!r.ok) return no(r.message);
    res.json({ status: 'true', success: 'true', responseCode: 'success', message: r.message, data: orderView(r.order) });
  });

  // USER_BALANCE_SINGLE_PAIR {user_id, token, pair, from} (TradeFragment, Pair_Wallet with Bearer,
  // BuyandSellFragment): data[]{currency_symbol, balance (available), hold} for the pair's coins.
  app.post('/trade/getpairbalance', (req, res) => {
    const acc = account(req);
    if (!acc) return ctx.fail(res, INVALID_USER, { data: [] });
    const p = mk.pairOf(req.body.pair ?? req.body.pair_name);
    if (!p) return ctx.fail(res, 'Invalid pair', { data: [] });
    ctx.ok(res, { message: 'Pair balance', data: balances(acc.id, [p.base, p.quote]).map((x) => ({ ...x, message: 'success' })) });
  });

  // ORDER_BOOK {pair_name}, p2p_ORDER_BOOK {pair}, LIQ2_ORDER_BOOK {pair, liqname, liq}, and the
  // legacy ORDER_BOOK + pair URL: data{bids, asks}.
  const bookReply = (req, res, name) => {
    const p = mk.pairOf(name ?? req.body.pair_name ?? req.body.pair);
    if (!p) return ctx.fail(res, 'Invalid pair', { data: { bids: [], asks: [] } });
    ctx.ok(res, { message: 'Order book', pair_name: p.name, data: bookData(p) });
  };
  app.post('/trade/orderbook', (req, res) => bookReply(req, res));
  app.post('/trade/p2porderbook', (req, res) => bookReply(req, res));
  app.post('/trade/lp_orderbook', (req, res) => bookReply(req, res));
  app.post(/^\/trade\/orderbook([A-Za-z0-9_\-]+)$/, (req, res) => bookReply(req, res, req.params[0]));

  // ORDERPRICES {token, user_id, pair_name}: the user's open order prices on the pair (dots in the
  // book): data[]{Price, Type}.
  app.post('/trade/openorder', (req, res) => {
    const acc = account(req);
    if (!acc) return ctx.fail(res, INVALID_USER, { data: [] });
    const p = mk.pairOf(req.body.pair_name ?? req.body.pair);
    if (!p) return ctx.fail(res, 'Invalid pair', { data: [] });
    const data = [...orders.values()].filter((o) => o.userId === acc.id && o.pair === p.key && isOpen(o))
      .map((o) => ({ Price: mk.fmtPrice(p, o.price), Type: o.side, price: mk.fmtPrice(p, o.price), type: o.side }));
    ctx.ok(res, { message: 'Open order prices', data });
  });

  // Pages of the user's orders. "pagesize" is read as a page index (0, 1, ...) of PAGE rows; a
  // value of PAGE or more as the number of rows already held (My_open_order_fragment sends that).
  function pageOf(req, filter, view) {
    const b = req.body;
    const acc = account(req);
    if (!acc) return { status: 'false', message: INVALID_USER, recordsTotal: '0', data: [] };
    const p = str(b.pair_name) ? mk.pairOf(b.pair_name) : null;
    if (str(b.pair_name) && !p) return { status: 'false', message: 'Invalid pair', recordsTotal: '0', data: [] };
    const all = [...orders.values()].filter((o) => o.userId === acc.id && (!p || o.pair === p.key) && filter(o))
      .sort((x, y) => y.updated - x.updated || Number(y.id) - Number(x.id));
    const n = Math.max(0, Math.floor(Number(b.pagesize) || 0));
    const from = n >= PAGE ? n : n * PAGE;
    return { status: 'true', message: 'Orders', recordsTotal: String(all.length), data: all.slice(from, from + PAGE).map(view) };
  }
  // allopenOrders_Pagination {token, user_id, pagesize, type, pair_name}: open, partly filled and
  // waiting stop orders, newest first.
  for (const path of ['/trade/get_orders_new_test', '/trade/get_orders']) {
    app.post(path, (req, res) => res.json(pageOf(req, isOpen, orderView)));
  }
  // allcompleteOrders_Pagination: orders closed with something filled (filled, or cancelled after
  // a partial fill), at their average price, with fee and tds_fee.
  for (const path of ['/trade/get_history_new', '/trade/get_history']) {
    app.post(path, (req, res) => res.json(pageOf(req, (o) => !isOpen(o) && o.filled > 0, doneView)));
  }

  // CANCEL {trade_id | id, user_id, token, pair_name, liq_type}: screens read status,
  // responseCode, message (AllopenOrdersAdapter: success).
  app.post('/trade/cancel_order', (req, res) => {
    const b = req.body;
    const no = (message) => res.json({ status: '0', success: 'false', responseCode: 'failure', message });
    const acc = account(req);
    if (!acc) return no(INVALID_USER);
    const o = orders.get(str(b.trade_id ?? b.id ?? b.order_id));
    if (!o || o.userId !== acc.id) return no('Order not found');
    if (!isOpen(o)) return no('Order is already ' + (o.status === 'filled' ? 'filled' : 'cancelled'));
    cancel(o);
    res.json({ status: '1', success: 'true', responseCode: 'success', message: 'Order cancelled successfully', data: orderView(o) });
  });

  // ---------- test helpers ----------

  app.post('/__market', (req, res) => {
    const b = req.body;
    if (b.interval_ms !== undefined) walkMs = Math.max(0, Number(b.interval_ms) || 0);
    if (b.walk !== undefined || b.interval_ms !== undefined) setWalk(b.walk === undefined ? Boolean(walkTimer) : b.walk === true || b.walk === 'true');
    const steps = Math.min(1000, Math.max(0, Number(b.steps) || 0));
    for (let i = 0; i < steps; i++) for (const p of mk.pairs) step(p);
    res.json({ walk: Boolean(walkTimer), interval_ms: walkMs, steps,
      last: Object.fromEntries(mk.pairs.map((p) => [p.key, mk.fmtPrice(p, mk.last(p))])) });
  });
  app.get('/__market/:pair', (req, res) => {
    const p = mk.pairOf(req.params.pair);
    if (!p) return res.status(404).json({ error: 'no such pair' });
    res.json({ pair: p.key, last: mk.fmtPrice(p, mk.last(p)), ticker: mk.ticker(p), book: bookData(p),
      stops: stops.get(p.key).map(orderView) });
  });

  // ---------- sockets ----------

  const payload = mk.payload;
  function watchBalance(socket, d) {
    const id = str(payload(d).user_id);
    if (!id || !ctx.db().accounts.has(id)) return;
    socket.join(balRoom(id));
    socket.emit('getUserBalance', balances(id));
  }
  io.on('connection', (socket) => {
    socket.on('connectroom', (d) => {
      const p = mk.pairOf(payload(d).datakey);
      if (!p) return;
      socket.emit('emitorderbooks', { type: 'snapshot', status: '1', pair_name: p.name, data: bookData(p) });
      socket.emit('lpemitorderbooks', lpBook(p));
    });
    socket.on('giveUserBalance', (d) => watchBalance(socket, d));
    socket.on('p2pconnection', (d) => watchBalance(socket, d));
  });
  hub.on('connection', (socket) => {
    socket.on('joinPair', (d) => {
      const p = mk.pairOf(payload(d).pairName ?? payload(d).pair);
      if (!p) return;
      for (const r of socket.rooms) if (r.startsWith('pair:') && r !== mk.room(p)) socket.leave(r);
      socket.join(mk.room(p));
      const data = bookData(p);
      socket.emit('orderbook', { status: '1', pair_name: p.name, data });
      socket.emit('l2orderbook', { type: 'snapshot', pair_name: p.name, data });
    });
    socket.on('join', (d) => {
      const id = str(payload(d).userGuid ?? payload(d).user_id);
      if (id) socket.join(userRoom(id));
    });
    socket.on('giveUserBalance', (d) => watchBalance(socket, d));
    socket.on('p2pconnection', (d) => watchBalance(socket, d));
  });

  // Empty books, then the market maker's funds and quotes (the wallets were reset just before).
  ctx.onReset(() => {
    orders = new Map();
    books = new Map(mk.pairs.map((p) => [p.key, { bids: [], asks: [] }]));
    stops = new Map(mk.pairs.map((p) => [p.key, []]));
    levelsSent = new Map();
    nextId = 100001;
    mmId = 1;
    for (const cur of wallet.currencies()) wallet.move(MM, cur, MM_FUNDS);
    for (const p of mk.pairs) quote(p, mk.last(p));
  });

  ctx.trade = {
    bookData: (pairName) => bookData(mk.pairOf(pairName)),
    balances,
    place: (userId, pairName, s, t, price, amount, stop) => place(userId, mk.pairOf(pairName), s, t, price, amount, stop),
  };
};
