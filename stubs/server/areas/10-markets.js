// Markets: the pairs the exchange lists, the trades made on
// them, and everything computed from those trades: last price, 24h change/high/low/volume, the
// market lists (home trending/new, gainers/losers, market tabs per quote currency), favourites,
// trade history, chart candles and the WebView chart page, plus placeholder art (coin icons,
// banners). Trades are recorded here by the trade area (areas/20-trade.js: the order book, the
// matching and the market maker); at start and on reset the market maker's past week of trades is
// laid down so tickers and charts have history.
//
// The app settings HomeActivity reads at start (VERSIONUPDATE, user/apiversionsCall): kb-token
// lifetime and the maintenance flags the market lists and trade screens gate on.
// Test hook: POST /__settings {appmaintenance, trade_maintenance, trademaintenance_text, ...}
// changes them until the next /__reset.
//
// Socket.IO, default path (P2P_SOCKETURL / L2UPDATE_SOCKET / HomeActivity's room sockets):
//   connectroom {datakey: "BTC_INR", devicetkn, from} -> joins that pair's room (one pair per
//     socket) and gets bookConnection, emittradehistoryBin, lpemittradehistoryBin, getpairinfo
//     at once (the trade area adds the order books); datakey "ticker24hour" (HomeActivity's
//     roomSocket/subRoomSocket) gets every pair's ticker24hourbin at once instead;
//   to the room on each new trade: emittradehistoryBin / lpemittradehistoryBin {responseCode,
//     pair_name, data[]{price, datetime, amount, buy}}, getpairinfo (ticker), and
//     chart_40_seconds {pair_name, time} (at once after a user's trade, else every 40 s);
//   to every connected socket: ticker24hourbin {lastprice, perchange, volume, pair_name, high,
//     low, price_length, type, price_inr, price_usd, ...} for each pair that traded.
//
// Helpers put on ctx.markets (used by 20-trade.js; other areas may read pairs and art):
//   MM_ID                       the market maker's wallet/user id (no account: it cannot sign in)
//   pairs                       the listed pairs: {key "BTC_INR", name "BTC/INR", base, quote,
//                               pl (price decimals), al (amount decimals), maker/taker (fee %),
//                               minTotal (least order value in quote), anchor (reference price)}
//   pairOf(s)                   the pair for "BTC/INR", "BTC_INR", "BTC-INR", "btcinr", or null
//   price(p, x) / amount(p, x)  x rounded to the pair's decimals (numbers)
//   fmtPrice / fmtAmount        the same as fixed-decimal strings
//   recordTrade({pair, price, amount, side, buyerId, sellerId, time?})  side = taker side
//   stats(p)                    {last, open, high, low, volume, change, type} over the last 24h
//   last(p)                     last traded price
//   inrRate(cur), usdRate(cur)  value of one unit of cur in INR / USD from the last prices
//   touch(key, flags)           marks a pair changed ({book, trades, user}); changes are pushed
//                               together a moment later
//   onFlush(fn)                 fn(key, flags) runs on each push (the trade area sends books)
//   rng()                       the stub's seeded random numbers (reset with the state)
//   time(ms)                    "yyyy-MM-dd HH:mm:ss" in UTC, the app's date format
//   artBase(req), coinIcon(req, cur)  absolute URLs of the placeholder art
'use strict';
const zlib = require('zlib');

const MM_ID = '__market_maker';
const DAY = 24 * 3600 * 1000;
const SEED_DAYS = 7;
const SEED_STEP_MS = 10 * 60 * 1000;    // one market-maker trade per 10 minutes in the seeded week
const MAX_TRADES = 60000;                // per pair; the oldest are dropped
const CHART_EVERY_MS = 40 * 1000;        // chart_40_seconds for pairs the market maker moved
const HISTORY_ROWS = 30;                 // trade history rows sent (the screens show 20)

const COINS = {
  INR: { id: '1', name: 'Indian Rupee', color: [35, 99, 235] },
  USDT: { id: '2', name: 'Tether', color: [38, 161, 123] },
  BTC: { id: '3', name: 'Bitcoin', color: [247, 147, 26] },
  ETH: { id: '4', name: 'Ethereum', color: [98, 126, 234] },
  XRP: { id: '5', name: 'Ripple', color: [35, 41, 47] },
  TRX: { id: '6', name: 'Tron', color: [235, 0, 41] },
};

// Quote currencies in tab order; fee rates in percent; minTotal in the quote currency.
const PAIRS = [
  ['BTC', 'INR', 5600000, 2, 6, '2020-01-01'],
  ['ETH', 'INR', 280000, 2, 4, '2020-01-01'],
  ['USDT', 'INR', 88.5, 2, 2, '2020-06-01'],
  ['XRP', 'INR', 52, 3, 1, '2021-03-01'],
  ['TRX', 'INR', 11.5, 4, 0, '2023-05-01'],
  ['BTC', 'USDT', 64000, 2, 6, '2020-01-01'],
  ['ETH', 'USDT', 3200, 2, 4, '2020-01-01'],
  ['XRP', 'USDT', 0.59, 4, 1, '2021-03-01'],
  ['TRX', 'USDT', 0.13, 5, 0, '2023-05-01'],
  ['ETH', 'BTC', 0.05, 6, 4, '2020-01-01'],
  ['XRP', 'BTC', 0.0000092, 8, 0, '2022-09-01'],
  ['TRX', 'BTC', 0.00000203, 8, 0, '2024-02-01'],
].map(([base, quote, anchor, pl, al, listed], i) => ({
  id: String(i + 1), key: `${base}_${quote}`, name: `${base}/${quote}`, base, quote, anchor, pl, al, listed,
  maker: quote === 'INR' ? 0.2 : 0.1, taker: quote === 'INR' ? 0.25 : 0.15,
  minTotal: { INR: 100, USDT: 1, BTC: 0.00001 }[quote],
}));
const QUOTES = ['INR', 'USDT', 'BTC'];

const BANNERS = [
  { banner_id: '1', link: 'https://www.exchange.example/announcements/zero-fee-week', color: [35, 99, 235] },
  { banner_id: '2', link: 'https://www.exchange.example/earn', color: [38, 161, 123] },
  { banner_id: '3', link: 'https://www.exchange.example/refer', color: [247, 147, 26] },
];

// ---------- placeholder PNGs ----------

const CRC_TABLE = Array.from({ length: 256 }, (_, n) => {
  let c = n;
  for (let k = 0; k < 8; k++) c = c & 1 ? 0xedb88320 ^ (c >>> 1) : c >>> 1;
  return c >>> 0;
});
function crc32(buf) {
  let c = 0xffffffff;
  for (const b of buf) c = CRC_TABLE[(c ^ b) & 0xff] ^ (c >>> 8);
  return (c ^ 0xffffffff) >>> 0;
}
function chunk(type, data) {
  const len = Buffer.alloc(4); len.writeUInt32BE(data.length);
  const td = Buffer.concat([Buffer.from(type), data]);
  const crc = Buffer.alloc(4); crc.writeUInt32BE(crc32(td));
  return Buffer.concat([len, td, crc]);
}
// A solid-colour RGB PNG of w x h pixels.
function png(w, h, [r, g, b]) {
  const ihdr = Buffer.alloc(13);
  ihdr.writeUInt32BE(w, 0); ihdr.writeUInt32BE(h, 4);
  ihdr[8] = 8; ihdr[9] = 2; // 8-bit RGB
  const row = Buffer.concat([Buffer.from([0]), Buffer.from(Array(w).fill([r, g, b]).flat())]);
  const raw = Buffer.concat(Array(h).fill(row));
  return Buffer.concat([Buffer.from([137, 80, 78, 71, 13, 10, 26, 10]), chunk('IHDR', ihdr),
    chunk('IDAT', zlib.deflateSync(raw)), chunk('IEND', Buffer.alloc(0))]);
}
const GREY = [150, 150, 150];

// ---------- numbers and times ----------

const round = (x, d) => Number(Number(x).toFixed(d));
const fixed = (x, d) => Number(x).toFixed(d);
const time = (ms) => new Date(ms).toISOString().replace('T', ' ').slice(0, 19);
function compress(v) {
  const a = Math.abs(v);
  if (a >= 1e9) return (v / 1e9).toFixed(2) + 'B';
  if (a >= 1e6) return (v / 1e6).toFixed(2) + 'M';
  if (a >= 1e3) return (v / 1e3).toFixed(2) + 'K';
  return v.toFixed(2);
}
// mulberry32: small seeded generator so a reset gives the same history.
function seeded(seed) {
  let a = seed >>> 0;
  return () => {
    a = (a + 0x6d2b79f5) >>> 0;
    let t = a;
    t = Math.imul(t ^ (t >>> 15), t | 1);
    t ^= t + Math.imul(t ^ (t >>> 7), t | 61);
    return ((t ^ (t >>> 14)) >>> 0) / 4294967296;
  };
}

// Chart resolutions the app asks for ("5", "15", ..., "D", "W", "M") in milliseconds.
const RESOLUTIONS = {
  1: 60e3, 3: 180e3, 5: 300e3, 15: 900e3, 30: 1800e3, 60: 3600e3, 120: 7200e3, 240: 14400e3,
  360: 21600e3, 480: 28800e3, 720: 43200e3, D: DAY, '1D': DAY, W: 7 * DAY, '1W': 7 * DAY, M: 30 * DAY, '1M': 30 * DAY,
};
const MAX_CANDLES = 300;

module.exports = (ctx) => {
  const { app, io, ok, fail, str } = ctx;

  const byVariant = new Map();
  for (const p of PAIRS) {
    for (const v of [p.key, p.name, `${p.base}-${p.quote}`, p.base + p.quote]) byVariant.set(v, p);
  }
  const pairOf = (s) => byVariant.get(str(s).toUpperCase().replace(/\s+/g, '')) ||
    byVariant.get(str(s).toUpperCase().replace(/[\s/\-]+/g, '_')) || null;

  const chartDue = new Set();  // pairs the market maker moved since the last chart_40_seconds
  let trades;      // key -> [{price, amount, side, time, buyerId, sellerId}] oldest first
  let favourites;  // 'u:<id>' | 'f:<fcm token>' -> Set of pair keys
  let rng;
  ctx.onReset(() => {
    rng = seeded(Number(process.env.MARKET_SEED || 20240601));
    favourites = new Map();
    trades = new Map(PAIRS.map((p) => [p.key, seedHistory(p)]));
    chartDue.clear();
  });

  // The market maker's trades over the past week: a random walk that ends at the anchor price.
  function seedHistory(p) {
    const n = Math.floor(SEED_DAYS * DAY / SEED_STEP_MS);
    const end = Date.now() - 60 * 1000;
    const prices = [p.anchor];
    for (let i = 1; i < n; i++) {
      const step = (rng() - 0.5) * 0.006; // up to +-0.3% per step
      prices.push(prices[i - 1] / (1 + step));
    }
    prices.reverse();
    const lot = lotOf(p);
    return prices.map((x, i) => ({
      price: Math.max(round(x, p.pl), 10 ** -p.pl),
      amount: Math.max(round(lot * (0.05 + rng() * 0.3), p.al), 10 ** -p.al),
      side: i > 0 && x < prices[i - 1] ? 'sell' : 'buy',
      time: end - (n - 1 - i) * SEED_STEP_MS,
      buyerId: MM_ID, sellerId: MM_ID,
    }));
  }
  // A typical order size in base units (worth about 20000 INR).
  function lotOf(p) {
    const quoteValue = { INR: 20000, USDT: 250, BTC: 0.004 }[p.quote];
    return Math.max(round(quoteValue / p.anchor, p.al), 10 ** -p.al);
  }

  // ---------- figures from trades ----------

  const listOf = (p) => trades.get(p.key);
  const last = (p) => { const l = listOf(p); return l.length ? l[l.length - 1].price : p.anchor; };
  // Index of the first trade at or after t.
  function firstAt(list, t) {
    let lo = 0, hi = list.length;
    while (lo < hi) { const mid = (lo + hi) >> 1; if (list[mid].time < t) lo = mid + 1; else hi = mid; }
    return lo;
  }
  function stats(p) {
    const list = listOf(p);
    const from = firstAt(list, Date.now() - DAY);
    const lastPrice = last(p);
    const open = from > 0 ? list[from - 1].price : (list[from] ? list[from].price : lastPrice);
    let high = lastPrice, low = lastPrice, volume = 0;
    for (let i = from; i < list.length; i++) {
      const t = list[i];
      if (t.price > high) high = t.price;
      if (t.price < low) low = t.price;
      volume += t.amount;
    }
    const change = open ? (lastPrice - open) / open * 100 : 0;
    const type = list.length ? list[list.length - 1].side : 'buy';
    return { last: lastPrice, open, high, low, volume, change, type };
  }
  const lastOf = (base, quote) => { const p = pairOf(`${base}_${quote}`); return p ? last(p) : null; };
  function inrRate(cur) {
    if (cur === 'INR') return 1;
    return lastOf(cur, 'INR') ?? (lastOf(cur, 'USDT') ?? 0) * lastOf('USDT', 'INR');
  }
  const usdRate = (cur) => (cur === 'USDT' ? 1 : inrRate(cur) / lastOf('USDT', 'INR'));

  // ---------- what the screens read ----------

  const artBase = (req) => `${req.protocol}://${req.get('host') || '127.0.0.1'}`;
  const coinIcon = (req, cur) => `${artBase(req)}/art/coin/${cur}.png`;

  // The ticker as the market list rows (TestFragment, MarketFragment getpairinfo) read it.
  function ticker(p) {
    const s = stats(p);
    return {
      pair_name: p.name, pair: p.key, lastprice: fixed(s.last, p.pl), perchange: s.change.toFixed(2),
      volume: fixed(s.volume, p.al), high: fixed(s.high, p.pl), low: fixed(s.low, p.pl),
      price_length: String(p.pl), amount_length: String(p.al), type: s.type,
      price_inr: String(round(s.last * inrRate(p.quote), 8)), price_usd: String(round(s.last * usdRate(p.quote), 8)),
      price: fixed(s.last, p.pl), change: s.change.toFixed(2), currency: p.quote,
    };
  }

  // One pair with every field the market lists read (MarketFragment old and new variants,
  // HomeFragment trending, New/Gainers/Losers, favourites). seccurr is the coin and fircurr the
  // quote currency, as the screens read them; to_symbol/from_symbol are swapped the same way.
  function pairView(req, p, favSet) {
    const s = stats(p);
    const t = ticker(p);
    const baseIcon = coinIcon(req, p.base);
    const quoteIcon = coinIcon(req, p.quote);
    return {
      id: p.id, pair_name: p.name, pair: p.key, currency: p.quote,
      seccurr: p.base, fircurr: p.quote, to_symbol: p.base, from_symbol: p.quote,
      to_symbol_id: COINS[p.base].id, from_symbol_id: COINS[p.quote].id,
      name: COINS[p.base].name, to_fullname: COINS[p.quote].name,
      price: t.lastprice, lastprice: t.lastprice, change: t.perchange, perchange: t.perchange,
      high: t.high, low: t.low, volume: t.volume, compress_volume: compress(s.volume),
      price_inr: t.price_inr, price_usd: t.price_usd,
      price_length: String(p.pl), amount_length: String(p.al), price_type: 'decimal', amount_type: 'decimal',
      maker_fee: String(p.maker), taker_fee: String(p.taker),
      min_trade_amount: String(p.minTotal), min_amount: fixed(10 ** -p.al, p.al),
      liq: '0', liqname: 'internal', type: s.type, listed_on: p.listed,
      imgurl: baseIcon, toimgurl: quoteIcon,
      to_light_icon: baseIcon, to_dark_icon: baseIcon, from_light_icon: quoteIcon, from_dark_icon: quoteIcon,
      favourite_status: favSet && favSet.has(p.key) ? 'like' : 'unlike',
    };
  }

  // Favourites belong to a signed-up user id, or else to the device's FCM token (guests).
  function favKey(userId, fcm, useUser = true) {
    const id = str(userId);
    if (useUser && id && ctx.db().accounts.has(id)) return 'u:' + id;
    if (str(fcm)) return 'f:' + str(fcm);
    return null;
  }
  const favSetOf = (key) => (key && favourites.get(key)) || new Set();
  const yes = (v) => v === true || ['true', '1', 'yes'].includes(str(v).toLowerCase());

  // ---------- app settings ----------

  const DEFAULT_SETTINGS = {
    an_ex_t: '50000', appmaintenance: '0', trade_maintenance: '0',
    trademaintenance_text: 'Trading is paused for maintenance. Please try again shortly.',
    // the trade screen's chart: "1" the native candles (NEW_CHART) from 15-minute bars, "0" the WebView page
    chart_status: '1', chart_initial_timeframe: '15',
  };
  let settings;
  ctx.onReset(() => { settings = { ...DEFAULT_SETTINGS }; });
  // HomeActivity stores each field of data it finds.
  app.post('/user/apiversionsCall', (req, res) => {
    ok(res, { message: 'App settings', version: '3.0.70', data: { ...settings } });
  });
  app.post('/__settings', (req, res) => {
    for (const k of Object.keys(req.body || {})) settings[k] = str(req.body[k]);
    res.json(settings);
  });

  // GET user/banner_list: HomeFragment reads status "true" and banners[].
  app.get('/user/banner_list', (req, res) => {
    ok(res, {
      status: 'true', message: 'Banners',
      banners: BANNERS.map((b) => ({ banner_id: b.banner_id, banner_image: `${artBase(req)}/art/banner/${b.banner_id}.png`,
        banner_link: b.link, status: '1' })),
    });
  });

  // NEW_LISTING (HomeFragment: trendingpairs) and Retrofit newListing (New_Pairs_fragment:
  // listpairs). Trending: INR pairs by 24h traded value; new: pairs by listing date, newest first.
  app.post('/trade/newrecentlist', (req, res) => {
    const favs = favSetOf(favKey(req.body.user_id, req.body.fcm_token));
    const views = PAIRS.map((p) => ({ p, v: pairView(req, p, favs), value: stats(p).volume * inrRate(p.base) }));
    const trending = views.filter((x) => x.p.quote === 'INR').sort((a, b) => b.value - a.value).map((x) => x.v);
    const listed = [...views].sort((a, b) => b.p.listed.localeCompare(a.p.listed)).map((x) => x.v);
    ok(res, { status: 'true', message: 'Pairs', appmaintenance: settings.appmaintenance, trendingpairs: trending, listpairs: listed });
  });

  // Retrofit newPrftloss (Gainers_Fragment / Loosers_Fragment): pairs up over 24h, biggest rise
  // first, and pairs down, biggest fall first.
  app.post('/trade/newprftloss', (req, res) => {
    const favs = favSetOf(favKey(req.body.user_id, req.body.fcm_token));
    const rows = PAIRS.map((p) => ({ c: stats(p).change, v: pairView(req, p, favs) }));
    ok(res, {
      status: 'true', message: 'Gainers and losers', appmaintenance: settings.appmaintenance,
      gainers: rows.filter((r) => r.c >= 0).sort((a, b) => b.c - a.c).map((r) => r.v),
      losers: rows.filter((r) => r.c < 0).sort((a, b) => a.c - b.c).map((r) => r.v),
    });
  });

  // MARKET_FAV (MarketFragment): alldata[] = one group per quote currency {currency, data[]},
  // with the signed-in user's (or the device's) favourite flag on each pair.
  app.post('/trade/allmarketpairs_favourites', (req, res) => {
    const favs = favSetOf(favKey(req.body.user_id, req.body.fcm_token));
    const alldata = QUOTES.map((q) => ({
      currency: q, data: PAIRS.filter((p) => p.quote === q).map((p) => pairView(req, p, favs)),
    }));
    ok(res, { status: '1', message: 'Market pairs', appmaintenance: settings.appmaintenance, trade_maintenance: settings.trade_maintenance, alldata });
  });

  // LISTFAV / Retrofit favoriteList {UserId, FcmToken, IsUserId}: reads status (boolean) and
  // favorites[] (pair fields).
  app.post('/trade/favorite-tokens/list', (req, res) => {
    const b = req.body;
    const key = favKey(b.UserId ?? b.user_id, b.FcmToken ?? b.fcm_token, b.IsUserId === undefined || yes(b.IsUserId));
    if (!key) return res.json({ status: false, message: 'User or device required', favorites: [] });
    const favs = favSetOf(key);
    res.json({ status: true, message: 'Favourites', favorites: PAIRS.filter((p) => favs.has(p.key)).map((p) => pairView(req, p, favs)) });
  });

  // ADDFAV / Retrofit favoriteUpdate {PairName, IsFav, IsUserId, UserId, FcmToken}: adds or
  // removes one pair.
  app.post('/trade/favorite-tokens/update', (req, res) => {
    const b = req.body;
    const key = favKey(b.UserId ?? b.user_id, b.FcmToken ?? b.fcm_token, b.IsUserId === undefined || yes(b.IsUserId));
    if (!key) return res.json({ status: false, message: 'User or device required' });
    const p = pairOf(b.PairName ?? b.pair_name ?? b.pair);
    if (!p) return res.json({ status: false, message: 'Invalid pair' });
    if (!favourites.has(key)) favourites.set(key, new Set());
    const on = yes(b.IsFav ?? b.is_fav);
    if (on) favourites.get(key).add(p.key); else favourites.get(key).delete(p.key);
    res.json({ status: true, message: on ? 'Added to favourites' : 'Removed from favourites',
      pair_name: p.name, IsFav: on, favourite_status: on ? 'like' : 'unlike' });
  });

  // ---------- trade history ----------

  function historyRows(p, n = HISTORY_ROWS) {
    const list = listOf(p);
    const out = [];
    for (let i = list.length - 1; i >= 0 && out.length < n; i--) {
      const t = list[i];
      out.push({ price: fixed(t.price, p.pl), amount: fixed(t.amount, p.al), datetime: time(t.time),
        buy: t.side === 'buy' ? 1 : 0, type: t.side });
    }
    return out;
  }
  const historyPayload = (p) => ({ responseCode: 'success', status: '1', pair_name: p.name, data: historyRows(p) });

  // TRADE_HISTORY {pair_name, liq} and LIQ2_TRADE_HISTORY {pair_name, liqname, liq}: TradePairs
  // reads responseCode and data[]{price, datetime, amount, buy (1 = buyer took)}.
  for (const path of ['/trade/tradehistory', '/trade/lp_tradehistory']) {
    app.post(path, (req, res) => {
      const p = pairOf(req.body.pair_name ?? req.body.pair);
      if (!p) return fail(res, 'Invalid pair', { responseCode: 'failure', data: [] });
      ok(res, { message: 'Trade history', ...historyPayload(p) });
    });
  }

  // ---------- candles ----------

  // Candles [time ms, open, high, low, close, volume] over the last MAX_CANDLES periods, gaps
  // filled flat with the previous close so the series is continuous.
  function candles(p, res) {
    const size = RESOLUTIONS[res];
    const list = listOf(p);
    const nowBucket = Math.floor(Date.now() / size) * size;
    let start = nowBucket - (MAX_CANDLES - 1) * size;
    if (list.length) start = Math.max(start, Math.floor(list[0].time / size) * size);
    let i = firstAt(list, start);
    let prevClose = i > 0 ? list[i - 1].price : (list[0] ? list[0].price : p.anchor);
    const out = [];
    for (let b = start; b <= nowBucket; b += size) {
      let o = null, h = 0, l = 0, c = 0, v = 0;
      while (i < list.length && list[i].time < b + size) {
        const t = list[i++];
        if (o === null) { o = t.price; h = t.price; l = t.price; }
        h = Math.max(h, t.price); l = Math.min(l, t.price); c = t.price; v += t.amount;
      }
      if (o === null) { o = h = l = c = prevClose; }
      prevClose = c;
      out.push([b, fixed(o, p.pl), fixed(h, p.pl), fixed(l, p.pl), fixed(c, p.pl), fixed(v, p.al)]);
    }
    return out;
  }

  // NEW_CHART: GET mm/chartNew/history_New?symbol=BTC_INR&resolution=15 (also the literal
  // charts.example URL in Tradechart). Tradechart reads res_data{status "1", chart_from_time,
  // chart_to_time} and res1[][time, open, high, low, close, volume].
  app.get('/mm/chartNew/history_New', (req, res) => {
    const p = pairOf(req.query.symbol);
    const r = str(req.query.resolution || 'D').toUpperCase();
    if (!p) return res.json({ res_data: { status: '0', message: 'Invalid symbol' }, res1: [] });
    if (!RESOLUTIONS[r]) return res.json({ res_data: { status: '0', message: 'Invalid resolution' }, res1: [] });
    const res1 = candles(p, r);
    res.json({
      res_data: { status: '1', message: 'Chart data', symbol: p.key, resolution: r,
        chart_from_time: String(res1[0][0]), chart_to_time: String(res1[res1.length - 1][0]) },
      res1,
    });
  });

  // TRADECHART: the WebView page Api.TRADECHART + pair ("BTC_INR", also "BTC/INR" or "BTCINR")
  // + "?theme=light|dark": a canvas drawing
  // the pair's candles from the endpoint above, refreshed every 40 s.
  app.get(/^\/chartTest\/(.+)$/, (req, res) => {
    const p = pairOf(decodeURIComponent(req.params[0]));
    if (!p) return res.status(404).type('html').send('<p>Unknown pair</p>');
    const dark = str(req.query.theme) === 'dark';
    res.type('html').send(`<!doctype html><html><head><meta name="viewport" content="width=device-width,initial-scale=1">
<title>${p.name}</title><style>body{margin:0;font:12px sans-serif;background:${dark ? '#12161c' : '#fff'};color:${dark ? '#ddd' : '#222'}}
#bar{padding:4px}#bar button{margin-right:4px}canvas{display:block;width:100%;height:calc(100vh - 32px)}</style></head><body>
<div id="bar"><b>${p.name}</b> <span id="last"></span> ${['5', '15', '60', '240', 'D', 'W'].map((r) => `<button onclick="load('${r}')">${r}</button>`).join('')}</div>
<canvas id="c"></canvas><script>
var res='15';
function load(r){res=r||res;fetch('/mm/chartNew/history_New?symbol=${p.key}&resolution='+res).then(function(x){return x.json()}).then(draw)}
function draw(j){var rows=(j.res1||[]).slice(-120),c=document.getElementById('c'),w=c.width=c.clientWidth,h=c.height=c.clientHeight,g=c.getContext('2d');
g.clearRect(0,0,w,h);if(!rows.length)return;var hi=-Infinity,lo=Infinity;rows.forEach(function(r){hi=Math.max(hi,+r[2]);lo=Math.min(lo,+r[3])});
if(hi===lo){hi+=1;lo-=1}var y=function(v){return 8+(hi-v)/(hi-lo)*(h-16)},cw=w/rows.length;
rows.forEach(function(r,i){var o=+r[1],hh=+r[2],l=+r[3],cl=+r[4],x=i*cw+cw/2;g.strokeStyle=g.fillStyle=cl>=o?'#16a34a':'#dc2626';
g.beginPath();g.moveTo(x,y(hh));g.lineTo(x,y(l));g.stroke();g.fillRect(x-cw*0.35,Math.min(y(o),y(cl)),cw*0.7,Math.max(1,Math.abs(y(o)-y(cl))))});
document.getElementById('last').textContent=rows[rows.length-1][4]}
load();setInterval(load,40000);</script></body></html>`);
  });

  // ---------- art ----------

  const artCache = new Map();
  const sendPng = (res, key, make) => {
    if (!artCache.has(key)) artCache.set(key, make());
    res.type('png').set('Cache-Control', 'max-age=86400').send(artCache.get(key));
  };
  app.get('/art/coin/:file', (req, res) => {
    const cur = str(req.params.file).replace(/\.png$/i, '').toUpperCase();
    sendPng(res, 'coin:' + cur, () => png(32, 32, (COINS[cur] || {}).color || GREY));
  });
  app.get('/art/banner/:file', (req, res) => {
    const b = BANNERS.find((x) => x.banner_id === str(req.params.file).replace(/\.png$/i, ''));
    sendPng(res, 'banner:' + (b ? b.banner_id : '?'), () => png(64, 32, b ? b.color : GREY));
  });

  // ---------- pushing changes ----------

  const room = (p) => 'pair:' + p.key;
  const dirty = new Map();     // key -> {book, trades, user}
  const flushers = [];
  let flushTimer = null;
  function touch(key, flags) {
    const f = dirty.get(key) || {};
    for (const k of Object.keys(flags)) f[k] = f[k] || flags[k];
    dirty.set(key, f);
    if (!flushTimer) flushTimer = setTimeout(flush, 25);
  }
  function flush() {
    flushTimer = null;
    const batch = [...dirty];
    dirty.clear();
    for (const [key, f] of batch) {
      const p = pairOf(key);
      if (f.trades) {
        const t = ticker(p);
        io.emit('ticker24hourbin', t);
        io.to(room(p)).emit('getpairinfo', t);
        const h = historyPayload(p);
        io.to(room(p)).emit('emittradehistoryBin', h);
        io.to(room(p)).emit('lpemittradehistoryBin', h);
        if (f.user) { io.to(room(p)).emit('chart_40_seconds', { pair_name: p.name, time: Date.now() }); chartDue.delete(p.key); }
        else chartDue.add(p.key);
      }
      for (const fn of flushers) {
        try { fn(key, f); } catch (e) { console.error('markets flush', e); }
      }
    }
  }
  setInterval(() => {
    for (const key of chartDue) io.to(room(pairOf(key))).emit('chart_40_seconds', { pair_name: pairOf(key).name, time: Date.now() });
    chartDue.clear();
  }, CHART_EVERY_MS).unref();

  // Records one trade (side: the taker's side) and schedules the pushes that follow from it.
  function recordTrade(t) {
    const p = pairOf(t.pair);
    const list = listOf(p);
    const rec = { price: t.price, amount: t.amount, side: t.side, time: Math.max(t.time || Date.now(), list.length ? list[list.length - 1].time : 0),
      buyerId: t.buyerId, sellerId: t.sellerId };
    list.push(rec);
    if (list.length > MAX_TRADES) list.splice(0, list.length - MAX_TRADES);
    touch(p.key, { trades: true, user: t.buyerId !== MM_ID || t.sellerId !== MM_ID });
    return rec;
  }

  // Socket messages come as JSON objects; some clients send them as JSON text.
  const payload = (d) => { if (typeof d === 'string') { try { return JSON.parse(d); } catch { return {}; } } return d || {}; };

  io.on('connection', (socket) => {
    socket.on('connectroom', (d) => {
      // HomeActivity's market sockets join "ticker24hour": every pair's ticker at once (and all
      // later ones, which go to every socket anyway).
      if (/^ticker/i.test(str(payload(d).datakey))) {
        socket.join('tickers');
        socket.emit('bookConnection', { status: '1', message: 'Connected', pair_name: '' });
        for (const p of PAIRS) socket.emit('ticker24hourbin', ticker(p));
        return;
      }
      const p = pairOf(payload(d).datakey);
      if (!p) return socket.emit('bookConnection', { status: '0', message: 'Invalid pair' });
      for (const r of socket.rooms) if (r.startsWith('pair:') && r !== room(p)) socket.leave(r);
      socket.join(room(p));
      socket.data.pair = p.key;
      socket.emit('bookConnection', { status: '1', message: 'Connected', pair_name: p.name });
      const h = historyPayload(p);
      socket.emit('emittradehistoryBin', h);
      socket.emit('lpemittradehistoryBin', h);
      socket.emit('getpairinfo', ticker(p));
    });
  });

  ctx.markets = {
    MM_ID, pairs: PAIRS, pairOf,
    price: (p, x) => round(x, p.pl), amount: (p, x) => round(x, p.al),
    fmtPrice: (p, x) => fixed(x, p.pl), fmtAmount: (p, x) => fixed(x, p.al),
    recordTrade, stats, last, ticker, inrRate, usdRate, lotOf,
    touch, onFlush: (fn) => flushers.push(fn), rng: () => rng(), time,
    artBase, coinIcon, room, payload,
  };
};
