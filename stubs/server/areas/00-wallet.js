// Balances kept per account and currency: available funds and funds on hold (locked by open
// orders, pending withdrawals, earn subscriptions). Shared by the trade, funds and earn areas
// through ctx.wallet. A new account starts with a balance in each currency.
'use strict';

const START = { INR: 100000, USDT: 1000, BTC: 0.05, ETH: 1, XRP: 500, TRX: 2000 };

module.exports = (ctx) => {
  let wallets;
  ctx.onReset(() => { wallets = new Map(); });
  const of = (userId) => {
    if (!wallets.has(userId)) {
      wallets.set(userId, new Map(Object.entries(START).map(([c, v]) => [c, { available: v, hold: 0 }])));
    }
    return wallets.get(userId);
  };
  const entry = (userId, currency) => {
    const w = of(userId);
    const c = String(currency).toUpperCase();
    if (!w.has(c)) w.set(c, { available: 0, hold: 0 });
    return w.get(c);
  };
  ctx.wallet = {
    currencies: () => Object.keys(START),
    // {CUR: {available, hold}} for every currency the account holds
    all: (userId) => Object.fromEntries([...of(userId)].map(([c, e]) => [c, { ...e }])),
    get: (userId, currency) => ({ ...entry(userId, currency) }),
    // Moves amounts; false (and no change) when either part would go below zero.
    move: (userId, currency, availableDelta, holdDelta = 0) => {
      const e = entry(userId, currency);
      const a = e.available + availableDelta;
      const h = e.hold + holdDelta;
      if (a < -1e-12 || h < -1e-12) return false;
      e.available = Math.max(a, 0);
      e.hold = Math.max(h, 0);
      return true;
    },
  };
};
