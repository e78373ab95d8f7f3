// MeldaRix backend stand-in: stands in for the MeldaRix backend the app talks to (the REST API under
// /api/, the socket.io namespace /events) and for the outside services around it: the e-mail it
// would send (links printed to the console), the Google and Apple sign-in steps, the web checkout
// (never credits anything), the web account page and public report pages. State is kept in memory.
// Start: node stubs/server.js --port 8080 (see README.md for options, endpoints, events, controls).
'use strict';

const http = require('http');
const crypto = require('crypto');
const zlib = require('zlib');
const { Server } = require('socket.io');
const R = require('./report');
const HOTELS = require('./hotels.json').hotels;

/* ---------------- options ---------------- */

const argv = process.argv.slice(2);
if (argv.includes('--help')) {
  console.log('node server.js [--port 8080] [--step-ms 1500] [--token-ttl 900] [--start-balance 3] [--bonus-per-invite 2]\n' +
    '  [--max-attempts 10] [--quiet]');
  process.exit(0);
}
const opt = (name, def) => { const i = argv.indexOf('--' + name); return i >= 0 && i + 1 < argv.length ? argv[i + 1] : def; };
const num = (name, def) => {
  const v = Number(opt(name, def));
  if (!Number.isFinite(v) || v < 0) { console.error(`--${name} needs a number >= 0`); process.exit(2); }
  return v;
};
const OPT = {
  port: num('port', 8080),
  stepMs: num('step-ms', 1500), // time between two status changes of a research or compare
  tokenTtl: num('token-ttl', 900), // access-token lifetime in seconds
  startBalance: num('start-balance', 3), // researches from packages every new account gets
  bonus: num('bonus-per-invite', 2),
  maxAttempts: num('max-attempts', 10), // per e-mail and minute: failed logins, resends, resets; then 429
  quiet: argv.includes('--quiet'),
};
const log = (...a) => { if (!OPT.quiet) console.log(...a); };

/* ---------------- catalog ---------------- */

const DEFAULT_CRITERIA = [
  ['clean', 'Clean and tidy rooms', true], ['beds', 'Comfortable beds', false], ['staff', 'Friendly staff', true],
  ['quiet', 'Quiet environment', false], ['wifi', 'Fast and free Wi-Fi', false], ['location', 'Good location', true],
  ['safe', 'Safe and secure', false], ['breakfast', 'Quality breakfast', false], ['facilities', 'Modern facilities', false],
  ['price', 'Reasonable price', true], ['insects', 'No insects in rooms', false],
];
const PLANS = {
  travelPlanner: { stableId: 'travelPlanner', durationDays: 14, researchAmount: 30, nearbyLimit: 10, researchChats: true, compareChats: false,
    displayRating: false, compareLimit: 8, providerId: 'com.meldarix.plan.travelplanner', prices: { USD: 24.99, RUB: 2500 } },
  pro: { stableId: 'pro', durationDays: 90, researchAmount: 200, nearbyLimit: null, researchChats: true, compareChats: true,
    displayRating: true, compareLimit: 15, providerId: 'com.meldarix.plan.pro', prices: { USD: 99.99, RUB: 9900 } },
};
const PRODUCTS = [[1, 1.99, 149], [5, 6.99, 590], [10, 12.99, 1120]].map(([n, usd, rub]) => (
  { id: `com.meldarix.package.${n}`, reviewsCount: n, prices: { USD: { amount: usd }, RUB: { amount: rub } } }));
const REF_ALPHABET = '23456789ABCDEFGHJKMNPQRSTUVWXYZ';
const NO_PLAN_NEARBY_LIMIT = 5;
const HOTEL = new Map(HOTELS.map((h) => [h.placeId, h]));

/* ---------------- state ---------------- */

const S = {
    seq: 0, users: new Map(), access: new Map(), refresh: new Map(), mail: [], mailTokens: new Map(), appleCodes: new Map(),
    webPages: new Map(), researches: new Map(), compares: new Map(), aiReports: [], attempts: new Map(),
    appVersion: { minVersionCode: 0, latestVersionCode: 0, url: null },
};

/* ---------------- helpers ---------------- */

class Fail extends Error {
  constructor(status, code, data) { super(code); Object.assign(this, { status, code, data }); }
}
const fail = (status, code, data) => { throw new Fail(status, code, data); };
class Raw { constructor(status, type, body, headers = {}) { Object.assign(this, { status, type, body, headers }); } }

const iso = () => new Date().toISOString();
const rand = (n) => crypto.randomBytes(n).toString('hex');
const newId = (p) => `${p}-${(++S.seq).toString(36)}${rand(3)}`;
const sum = R.sum;
const norm = (s) => String(s ?? '').toLowerCase().normalize('NFD').replace(/[\u0300-\u036f]/g, '').trim();
const esc = (s) => String(s ?? '').replace(/[&<>"]/g, (c) => ({ '&': '&amp;', '<': '&lt;', '>': '&gt;', '"': '&quot;' })[c]);
const hash = (pw, salt = rand(8)) => salt + ':' + crypto.createHash('sha256').update(salt + pw).digest('hex');
const checkHash = (pw, stored) => typeof pw === 'string' && !!stored && hash(pw, stored.split(':')[0]) === stored;
const normEmail = (e) => String(e ?? '').trim().toLowerCase();
const userByEmail = (email) => [...S.users.values()].find((u) => u.email === normEmail(email));
const page = (title, inner, status = 200) => new Raw(status, 'text/html; charset=utf-8',
  `<!doctype html><html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width"><title>${esc(title)}</title></head>` +
  `<body style="font-family:sans-serif;max-width:40em;margin:2em auto;padding:0 1em"><h1>${esc(title)}</h1>${inner}</body></html>`);

function checkEmail(email) {
  if (!/^[^\s@]+@[^\s@]+\.[^\s@]+$/.test(email)) fail(400, 'auth.invalidEmail');
}
/** The password rules: 8+ characters with a Latin letter, a digit and a special character. */
function passwordProblem(pw) {
  if (typeof pw !== 'string' || pw.length < 8) return 'auth.password.tooShort';
  if (!/[A-Za-z]/.test(pw)) return 'auth.password.noLetter';
  if (!/[0-9]/.test(pw)) return 'auth.password.noDigit';
  if (!/[^A-Za-z0-9\s]/.test(pw)) return 'auth.password.noSpecial';
  return null;
}
const checkPassword = (pw) => { const p = passwordProblem(pw); if (p) fail(400, p); };

/** Sliding one-minute window per key; over the limit answers 429. */
function throttle(key, record = true) {
  const now = Date.now(), xs = (S.attempts.get(key) || []).filter((t) => now - t < 60_000);
  if (xs.length >= OPT.maxAttempts) fail(429, 'auth.tooManyAttempts');
  if (record) xs.push(now);
  S.attempts.set(key, xs);
}

/* ---------------- users, tokens, balance ---------------- */

function createUser(email, provider, { password = null, confirmed = false, termsAccepted = false, allowEmails = false } = {}) {
  let refCode;
  do refCode = Array.from(crypto.randomBytes(8), (b) => REF_ALPHABET[b % REF_ALPHABET.length]).join('');
  while ([...S.users.values()].some((u) => u.refCode === refCode));
  const u = {
    id: newId('u'), email, provider, password: password && hash(password), confirmed, termsAccepted, allowEmails, createdAt: iso(),
    criteria: DEFAULT_CRITERIA.map(([id, label, state]) => ({ id, label, state })),
    packages: OPT.startBalance, plans: [], pushTokens: new Set(), chats: new Map(),
    notifications: { isUnsubscribedFromNewsletter: !allowEmails, isUnsubscribedFromReminders: false },
    refCode, referredBy: null, invitedCount: 0, earned: 0,
  };
  S.users.set(u.id, u);
  log(`USER created ${email} (${provider})`);
  return u;
}

function issueTokens(u) {
  const s = { userId: u.id, access: 'at.' + rand(24), refresh: 'rt.' + rand(32), exp: Date.now() + OPT.tokenTtl * 1000 };
  S.access.set(s.access, s);
  S.refresh.set(s.refresh, s);
  return { accessToken: s.access, refreshToken: s.refresh };
}
function revokeSession(s) {
  S.access.delete(s.access);
  S.refresh.delete(s.refresh);
  for (const sock of events.sockets.values()) if (sock.data.token === s.access) sock.disconnect(true);
}
const revokeAll = (u) => [...S.refresh.values()].filter((s) => s.userId === u.id).forEach(revokeSession);
function userOfToken(token) {
  const s = S.access.get(token);
  if (!s) return [null, 'auth.accessToken.invalid'];
  if (s.exp < Date.now()) return [null, 'auth.accessToken.expired'];
  return S.users.has(s.userId) ? [S.users.get(s.userId), null, s] : [null, 'auth.accessToken.invalid'];
}

const activePlans = (u) => u.plans.filter((p) => Date.parse(p.validUntil) > Date.now());
const planView = (p) => ({ planStableId: p.planStableId, plan: PLANS[p.planStableId], researchRemaining: p.researchRemaining,
  validUntil: p.validUntil, isExpired: Date.parse(p.validUntil) <= Date.now() });
function balance(u) {
  const plans = sum(activePlans(u).map((p) => p.researchRemaining));
  return { plans, packages: u.packages, total: plans + u.packages };
}
/** Takes one research: from the active plan that ends first, else from packages. Returns where it came from. */
function charge(u) {
  const p = activePlans(u).filter((x) => x.researchRemaining > 0).sort((a, b) => Date.parse(a.validUntil) - Date.parse(b.validUntil))[0];
  if (p) { p.researchRemaining--; return p.id; }
  if (u.packages > 0) { u.packages--; return 'packages'; }
  fail(403, 'payment.noResearchesLeft', { consumingQuota: 1 });
}
function refund(r) {
  const u = S.users.get(r.userId);
  if (!u || r.refunded) return;
  r.refunded = true;
  const p = u.plans.find((x) => x.id === r.source);
  if (p) p.researchRemaining++; else u.packages++;
  balanceChanged(u);
}
const balanceChanged = (u) => emitTo(u.id, 'ws.user.availableResearchChange', { totalResearchRemaining: balance(u).total });
function grantPlan(u, stableId, days, amount) {
  const plan = PLANS[stableId] || fail(404, 'store.planNotFound', { planStableId: stableId });
  if ((days !== undefined && !Number.isFinite(days)) || (amount !== undefined && !Number.isInteger(amount))) fail(400, 'stub.invalidPlan');
  const p = { id: newId('p'), planStableId: stableId, researchRemaining: amount ?? plan.researchAmount,
    validUntil: new Date(Date.now() + (days ?? plan.durationDays) * 86_400_000).toISOString() };
  u.plans.push(p);
  emitTo(u.id, 'ws.user.payment.processed', { planStableId: stableId });
  balanceChanged(u);
  return p;
}

function profile(u) {
  const b = balance(u), now = Date.now();
  return {
    id: u.id, email: u.email, provider: u.provider,
    preferredCriteria: u.criteria.map(({ id, label, state }) => ({ id, label, state })),
    totalResearchRemaining: b.total, plansResearchRemaining: b.plans, packagesResearchRemaining: b.packages,
    activePlans: activePlans(u).map(planView), expiredPlans: u.plans.filter((p) => Date.parse(p.validUntil) <= now).map(planView),
  };
}

function claimReferral(u, raw) {
  const code = String(raw ?? '').trim().toUpperCase();
  if (code.length !== 8 || [...code].some((ch) => !REF_ALPHABET.includes(ch))) fail(400, 'referral.invalidCode');
  const owner = [...S.users.values()].find((x) => x.refCode === code) || fail(404, 'referral.notFound');
  if (owner === u) fail(400, 'referral.ownCode');
  if (u.referredBy) fail(409, 'referral.alreadyClaimed');
  u.referredBy = owner.id;
  for (const x of [u, owner]) { x.packages += OPT.bonus; x.earned += OPT.bonus; balanceChanged(x); }
  owner.invitedCount++;
  log(`REFERRAL ${u.email} claimed ${code} of ${owner.email}`);
  return { isCredited: true, granted: OPT.bonus };
}

/* ---------------- hotels ---------------- */

const hotelView = (h) => ({ id: 's-' + h.placeId, placeId: h.placeId, name: h.name, country: h.country, city: h.city,
  placeCoordinates: { latitude: h.latitude, longitude: h.longitude }, providerRating: h.providerRating });
const hotelBySearchId = (sid) => (typeof sid === 'string' && sid.startsWith('s-') && HOTEL.get(sid.slice(2))) || fail(404, 'hotel.notFound', { searchId: sid ?? null });
function km(a, b) {
  const rad = Math.PI / 180, dLat = (b.latitude - a.latitude) * rad, dLon = (b.longitude - a.longitude) * rad;
  const h = Math.sin(dLat / 2) ** 2 + Math.cos(a.latitude * rad) * Math.cos(b.latitude * rad) * Math.sin(dLon / 2) ** 2;
  return 12742 * Math.asin(Math.sqrt(h));
}
const byDistance = (h, list) => list.filter((x) => x !== h).sort((a, b) => km(h, a) - km(h, b));

const CRC = Array.from({ length: 256 }, (_, n) => { for (let k = 0; k < 8; k++) n = n & 1 ? 0xedb88320 ^ (n >>> 1) : n >>> 1; return n >>> 0; });
const crc32 = (buf) => { let c = ~0; for (const b of buf) c = CRC[(c ^ b) & 255] ^ (c >>> 8); return ~c >>> 0; };
/** A size x size PNG of one colour (8-bit RGB, no filter). */
function png(size, rgb) {
  const row = Buffer.alloc(1 + size * 3);
  for (let x = 0; x < size; x++) row.set(rgb, 1 + x * 3);
  const chunk = (type, data) => {
    const td = Buffer.concat([Buffer.from(type), data]), out = Buffer.alloc(8 + td.length);
    out.writeUInt32BE(data.length, 0); td.copy(out, 4); out.writeUInt32BE(crc32(td), 4 + td.length);
    return out;
  };
  const ihdr = Buffer.alloc(13);
  ihdr.writeUInt32BE(size, 0); ihdr.writeUInt32BE(size, 4); ihdr[8] = 8; ihdr[9] = 2;
  return Buffer.concat([Buffer.from([137, 80, 78, 71, 13, 10, 26, 10]), chunk('IHDR', ihdr),
    chunk('IDAT', zlib.deflateSync(Buffer.concat(Array(size).fill(row)))), chunk('IEND', Buffer.alloc(0))]);
}

/* ---------------- researches and compares ---------------- */

function schedule(fn) {
  setTimeout(fn, OPT.stepMs);
}
function setStatus(kind, x, status) {
  x.status = status;
  x.statusDate = iso();
  emitTo(x.userId, `ws.${kind}.statusUpdate`, { [kind + 'Id']: x.id, status });
}

function startResearch(u, hotel, criteria, compareId = null) {
  const source = charge(u);
  const r = {
    id: newId('r'), seq: S.seq, userId: u.id, searchId: 's-' + hotel.placeId, placeId: hotel.placeId, queryName: hotel.name,
    queryCity: hotel.city, queryCountry: hotel.country, criteria: criteria.map(({ id, label }) => ({ id, label, state: true })),
    createdAt: iso(), status: 'Queued', statusDate: iso(), isFavorite: false, viewed: false, forCompare: !!compareId,
    compareId, source, refunded: false, result: null,
  };
  S.researches.set(r.id, r);
  schedule(() => stepResearch(r));
  log(`RESEARCH ${r.id} started for ${u.email}: ${hotel.name} [${criteria.map((c) => c.id).join(',')}]`);
  return r;
}
/** Queued -> GatheringReviews -> Analyzing -> Done, or GatheringReviews -> Error when the hotel's reviews can't be had. */
function stepResearch(r) {
  if (S.researches.get(r.id) !== r) return;
  if (S.users.get(r.userId)?.holdResearches) return schedule(() => stepResearch(r)); // see /__stub/.../hold
  const h = HOTEL.get(r.placeId);
  if (r.status === 'Queued') { setStatus('research', r, 'GatheringReviews'); return schedule(() => stepResearch(r)); }
  if (r.status === 'GatheringReviews') {
    if (h.reviewsUnavailable) {
      setStatus('research', r, 'Error');
      emitTo(r.userId, 'ws.research.fail', { researchId: r.id });
      refund(r);
      return researchFinished(r);
    }
    r.result = R.composeResearch(h, r.criteria);
    setStatus('research', r, 'Analyzing');
    return schedule(() => stepResearch(r));
  }
  if (r.status === 'Analyzing') {
    setStatus('research', r, 'Done');
    emitTo(r.userId, 'ws.ai.reviewReady', { researchId: r.id, result: { aiScore: r.result.aiScore } });
    if (r.result.isWithoutReviews) refund(r);
    researchFinished(r);
  }
}
const researchFinished = (r) => { const c = r.compareId && S.compares.get(r.compareId); if (c) compareProgress(c); };

const researchItem = (r) => ({ id: r.id, placeId: r.placeId, queryName: r.queryName, queryCountry: r.queryCountry, queryCity: r.queryCity,
  status: r.status, aiScore: r.status === 'Done' ? r.result.aiScore : null, isFavorite: r.isFavorite, createdAt: r.createdAt });
function researchDetails(r) {
  const done = r.status === 'Done', res = r.result || {};
  return {
    id: r.id, searchId: r.searchId, placeId: r.placeId, queryName: r.queryName, queryCountry: r.queryCountry, queryCity: r.queryCity,
    status: r.status, statusDate: r.statusDate, isFavorite: r.isFavorite, isWithoutReviews: done && res.isWithoutReviews, forCompare: r.forCompare,
    aiScore: done ? res.aiScore : null, aiOneLineSuggestion: done ? res.aiOneLineSuggestion : null,
    aiShortReview: done ? res.aiShortReview : null, aiReview: done ? res.aiReview : null, criteria: r.criteria,
    // Platforms are known once the reviews are gathered (from Analyzing on); the analysis only when Done.
    platforms: (res.platforms || []).map(({ reviews, ...p }) => p), criteriaDetailedAnalysis: done ? res.criteriaDetailedAnalysis : null,
  };
}

function startCompare(u, hotels, criteria) {
  const c = { id: newId('c'), seq: S.seq, userId: u.id, criteria: criteria.map(({ id, label }) => ({ id, label, state: true })),
    researchIds: [], createdAt: iso(), status: 'Created', statusDate: iso(), viewed: false, result: null, errorReason: null };
  S.compares.set(c.id, c);
  c.researchIds = hotels.map((h) => startResearch(u, h, criteria, c.id).id);
  schedule(() => { if (c.status === 'Created') setStatus('compare', c, 'InProgress'); });
  log(`COMPARE ${c.id} started for ${u.email}: ${hotels.map((h) => h.name).join(' vs ')}`);
  return c;
}
/** Created -> InProgress -> (all researches finished) Summarizing -> Done; Error as soon as one research fails. */
function compareProgress(c) {
  if (S.compares.get(c.id) !== c || !['Created', 'InProgress'].includes(c.status)) return;
  const rs = c.researchIds.map((id) => S.researches.get(id));
  if (rs.some((r) => !r || r.status === 'Error')) {
    c.errorReason = 'compare.error.oneOfResearchFailed';
    return setStatus('compare', c, 'Error');
  }
  if (!rs.every((r) => r.status === 'Done')) return;
  if (c.status === 'Created') setStatus('compare', c, 'InProgress');
  setStatus('compare', c, 'Summarizing');
  schedule(() => {
    if (S.compares.get(c.id) !== c) return;
    c.result = R.composeCompare(rs.map(researchDetails), c.criteria);
    setStatus('compare', c, 'Done');
  });
}
const compareResearches = (c) => c.researchIds.map((id) => S.researches.get(id)).filter(Boolean);
const compareItem = (c) => ({ id: c.id, status: c.status, createdAt: c.createdAt, winnerResearchId: c.result?.winnerResearchId ?? null,
  researches: compareResearches(c).map(researchItem) });
const compareDetails = (c) => ({ id: c.id, status: c.status, researches: compareResearches(c).map(researchDetails), criteria: c.criteria,
  winner: c.result?.winner ?? null, winnerResearchId: c.result?.winnerResearchId ?? null, summary: c.result?.summary ?? null, errorReason: c.errorReason });

function paginate(items, q) {
  const pageNo = Math.max(1, parseInt(q.page, 10) || 1), size = Math.min(100, Math.max(1, parseInt(q.pageSize, 10) || 25));
  return { data: items.slice((pageNo - 1) * size, pageNo * size), pagination: { totalPages: Math.ceil(items.length / size) } };
}
const matches = (search, ...fields) => { const q = norm(search); return !q || fields.some((f) => norm(f).includes(q)); };
const own = (map, id, u, code) => { const x = map.get(id); return x && x.userId === u.id ? x : fail(404, code, { id }); };
function chosenCriteria(u, ids) {
  if (!Array.isArray(ids) || !ids.length) fail(400, 'research.noCriteria');
  return [...new Set(ids)].map((id) => u.criteria.find((c) => c.id === id) || fail(400, 'research.unknownCriteria', { criteriaId: id }));
}
function compareHotels(searchIds) {
  if (!Array.isArray(searchIds)) fail(400, 'compare.notEnoughHotels', { count: 0 });
  const hotels = [...new Set(searchIds)].map(hotelBySearchId);
  if (hotels.length < 2) fail(400, 'compare.notEnoughHotels', { count: hotels.length });
  return hotels;
}

/* ---------------- sockets ---------------- */

let events; // the /events namespace, set when the server starts
function emitTo(userId, event, payload) {
  const n = events.adapter.rooms.get('u:' + userId)?.size || 0;
  events.to('u:' + userId).emit(event, payload);
  log(`EMIT ${event} ${JSON.stringify(payload)} -> ${S.users.get(userId)?.email ?? userId} (${n} socket${n === 1 ? '' : 's'})`);
}

/* ---------------- routes ---------------- */

const routes = [];
/**
 * Adds a route; flags: "public" (no token needed), "anyTerms" (allowed before the terms are accepted).
 * Paths not starting with "/" are under /api/.
 */
function on(method, path, flags, fn) {
  if (typeof flags === 'function') [fn, flags] = [flags, ''];
  const keys = [], full = path.startsWith('/') ? path : '/api/' + path;
  const re = new RegExp('^' + full.replace(/:(\w+)/g, (_, k) => (keys.push(k), '([^/]+)')) + '$');
  routes.push({ method, re, keys, flags, fn });
}

/* ---- auth ---- */

on('POST', 'auth/register', 'public', ({ body, base }) => {
  const email = normEmail(body.email);
  checkEmail(email);
  checkPassword(body.password);
  const existing = userByEmail(email);
  if (existing) fail(409, existing.provider === 'local' ? 'auth.register.conflictNotGoogle' : 'auth.register.conflict');
  const u = createUser(email, 'local', { password: body.password, termsAccepted: true, allowEmails: body.allowEmails === true });
  if (body.referralCode) {
    try { claimReferral(u, body.referralCode); } catch (e) { log(`REFERRAL at registration of ${email} not credited: ${e.code}`); }
  }
  sendMail(u, 'confirm', base);
  return {};
});
function sendMail(u, kind, base) {
  const token = rand(16);
  S.mailTokens.set(token, { kind, userId: u.id, used: false });
  const url = `${base}/api/auth/${kind === 'confirm' ? 'confirm' : 'password/reset/confirm'}?token=${token}`;
  S.mail.push({ email: u.email, kind, url, sentAt: iso() });
  console.log(`MAIL ${kind} ${u.email} ${url}`);
}
on('GET', 'auth/confirm', 'public', ({ query }) => {
  const t = S.mailTokens.get(query.token), u = t && t.kind === 'confirm' && S.users.get(t.userId);
  if (!u) return page('Link not valid', '<p>This confirmation link is unknown or its account was deleted.</p>', 404);
  u.confirmed = true;
  return page('E-mail confirmed', `<p>${esc(u.email)} is confirmed. You can go back to MeldaRix and log in.</p>`);
});
on('POST', 'auth/confirmation/resend', 'public', ({ body, base }) => {
  const email = normEmail(body.email);
  checkEmail(email);
  throttle('resend:' + email);
  const u = userByEmail(email);
  if (u && !u.confirmed && u.provider === 'local') sendMail(u, 'confirm', base);
  else log(`MAIL confirm not sent to ${email}: ${u ? 'already confirmed' : 'no such account'}`);
  return {};
});
on('POST', 'auth/password/reset', 'public', ({ body, base }) => {
  const email = normEmail(body.email);
  checkEmail(email);
  throttle('reset:' + email);
  const u = userByEmail(email);
  if (u && u.provider === 'local') sendMail(u, 'reset', base);
  else log(`MAIL reset not sent to ${email}: ${u ? u.provider + ' account' : 'no such account'}`);
  return {};
});
on('GET', 'auth/password/reset/confirm', 'public', ({ query }) => {
  const t = S.mailTokens.get(query.token), u = t && t.kind === 'reset' && !t.used && S.users.get(t.userId);
  if (!u) return page('Link not valid', '<p>This reset link is unknown or was already used.</p>', 404);
  const form = `<form method="get"><input type="hidden" name="token" value="${esc(query.token)}">` +
    '<p><input type="password" name="password" placeholder="New password"> <button>Set password</button></p></form>';
  if (query.password === undefined) return page('Choose a new password', `<p>For ${esc(u.email)}.</p>${form}`);
  const problem = passwordProblem(query.password);
  if (problem) return page('Password not accepted', `<p>${problem}: use 8+ characters with a Latin letter, a digit and a special character.</p>${form}`, 400);
  u.password = hash(query.password);
  u.confirmed = true;
  t.used = true;
  revokeAll(u);
  return page('Password changed', `<p>The password of ${esc(u.email)} is changed. Log in with it in MeldaRix.</p>`);
});
on('POST', 'auth/login', 'public', ({ body }) => {
  const email = normEmail(body.email);
  throttle('login:' + email, false);
  const u = userByEmail(email);
  if (!u || !checkHash(body.password, u.password)) { throttle('login:' + email); fail(401, 'auth.invalidCredentials'); }
  if (!u.confirmed) fail(403, 'auth.emailConfirmationRequired', { email: u.email });
  return issueTokens(u);
});
/** Google and Apple sign-in: an existing account with that e-mail is signed in, else one is created. */
function socialSignIn(email, provider) {
  const u = userByEmail(email) || createUser(email, provider, { confirmed: true });
  u.confirmed = true;
  return issueTokens(u);
}
on('POST', 'auth/google', 'public', ({ body }) => {
  // Stand-in for Google's token check: the payload of a header.payload.signature token carries the e-mail.
  const parts = String(body.idToken ?? '').split('.');
  let payload = null;
  try { payload = parts.length === 3 ? JSON.parse(Buffer.from(parts[1], 'base64url').toString('utf8')) : null; } catch { /* not JSON */ }
  const email = normEmail(payload?.email);
  if (!/^[^\s@]+@[^\s@]+$/.test(email) || (payload.exp && payload.exp * 1000 < Date.now())) fail(401, 'auth.google.invalidToken');
  return socialSignIn(email, 'google');
});
on('GET', 'auth/apple/start', 'public', ({ query }) => {
  // Stand-in for Apple's sign-in page: goes straight back to the app with a one-time code.
  let to;
  try { to = new URL(query.redirect_uri); } catch { return page('Sign in with Apple', '<p>redirect_uri is missing or not a URL.</p>', 400); }
  const code = 'ac.' + rand(12);
  S.appleCodes.set(code, normEmail(query.login_hint) || `${rand(5)}@privaterelay.appleid.example`);
  to.searchParams.set('code', code);
  if (query.state !== undefined) to.searchParams.set('state', query.state);
  return new Raw(302, 'text/plain', `Redirecting to ${to}`, { Location: to.toString() });
});
on('POST', 'auth/apple', 'public', ({ body }) => {
  const email = S.appleCodes.get(body.code) || fail(401, 'auth.apple.invalidCode');
  S.appleCodes.delete(body.code);
  return socialSignIn(email, 'apple');
});
on('POST', 'auth/refresh', 'public', ({ req }) => {
  const rt = req.headers.refresh || fail(401, 'auth.refreshToken.missing');
  const s = S.refresh.get(rt) || fail(401, 'auth.refreshToken.invalid');
  revokeSession(s);
  const u = S.users.get(s.userId) || fail(401, 'auth.session.NotFound');
  return issueTokens(u);
});
on('POST', 'auth/terms/accept', 'anyTerms', ({ user, body }) => {
  user.termsAccepted = true;
  user.allowEmails = body.allowEmails === true;
  user.notifications.isUnsubscribedFromNewsletter = !user.allowEmails;
  return {};
});
on('POST', 'auth/logout', 'anyTerms', ({ session }) => { revokeSession(session); return {}; });

/* ---- user ---- */

on('GET', 'user/me', ({ user }) => profile(user));
on('DELETE', 'user/me', ({ user }) => {
  revokeAll(user);
  events.in('u:' + user.id).disconnectSockets(true);
  for (const m of [S.researches, S.compares]) for (const [id, x] of m) if (x.userId === user.id) m.delete(id);
  S.users.delete(user.id);
  log(`USER deleted ${user.email}`);
  return {};
});
on('POST', 'user/password', ({ user, body }) => {
  if (!checkHash(body.currentPassword, user.password)) fail(400, 'auth.invalidPassword');
  checkPassword(body.newPassword);
  user.password = hash(body.newPassword);
  return {};
});
on('GET', 'user/notifications', ({ user }) => user.notifications);
on('PUT', 'user/notifications', ({ user, body }) => {
  user.notifications = { isUnsubscribedFromNewsletter: body.isUnsubscribedFromNewsletter === true,
    isUnsubscribedFromReminders: body.isUnsubscribedFromReminders === true };
  return user.notifications;
});
on('GET', 'user/account-link', ({ user, base }) => ({ url: webPage(base, 'account', { userId: user.id }) }));
on('POST', 'user/criteria', ({ user, body }) => {
  const label = String(body.label ?? '').trim().replace(/\s+/g, ' ');
  if (label.length < 3) fail(400, 'criteria.labelTooShort', { minLength: 3 });
  if (label.length > 60) fail(400, 'criteria.labelTooLong', { maxLength: 60 });
  if (user.criteria.some((c) => norm(c.label) === norm(label))) fail(409, 'criteria.alreadyExists');
  const c = { id: newId('k'), label, state: true };
  user.criteria.push(c);
  return { id: c.id, label: c.label, state: c.state };
});
const criterionOf = (user, id) => user.criteria.find((c) => c.id === id) || fail(404, 'criteria.notFound', { id });
on('PUT', 'user/criteria/:id', ({ user, params, body }) => { criterionOf(user, params.id).state = body.state === true; return {}; });
on('DELETE', 'user/criteria/:id', ({ user, params }) => {
  criterionOf(user, params.id);
  user.criteria = user.criteria.filter((c) => c.id !== params.id);
  return {};
});
const pushToken = (body) => (typeof body.token === 'string' && body.token.trim()) || fail(400, 'push.invalidToken');
on('POST', 'user/push-token', ({ user, body }) => { user.pushTokens.add(pushToken(body)); return {}; });
on('POST', 'user/push-token/remove', ({ user, body }) => { user.pushTokens.delete(pushToken(body)); return {}; });
on('GET', 'app/version', 'public', ({ base }) => ({ ...S.appVersion, url: S.appVersion.url ?? `${base}/download` }));
on('GET', '/download', 'public', () => page('MeldaRix for Android', `<p>Stand-in download page. Latest version code: ${S.appVersion.latestVersionCode}.</p>`));

/* ---- hotels ---- */

on('GET', 'hotels/search', ({ query }) => {
  const words = norm(query.query).split(/\s+/).filter(Boolean);
  if (!words.length) fail(400, 'search.emptyQuery');
  // Every word of the query must be in the hotel's name, city or country.
  const found = HOTELS.filter((h) => words.every((w) => norm(`${h.name} ${h.city} ${h.country}`).includes(w)));
  return found.length ? found.map(hotelView) : fail(404, 'search.notFound', { query: query.query });
});
on('GET', 'hotels/nearby/:searchId', ({ params }) => {
  const h = hotelBySearchId(params.searchId);
  return { hotel: hotelView(h), nearby: byDistance(h, HOTELS.filter((x) => x.city === h.city)).map(hotelView) };
});
on('POST', 'hotels/nearby/:searchId', ({ user, params }) => {
  // A fresh look-up: every hotel within 25 km, nearest first, as many as the user's plans allow.
  const h = hotelBySearchId(params.searchId), limits = activePlans(user).map((p) => PLANS[p.planStableId].nearbyLimit);
  const limit = !limits.length ? NO_PLAN_NEARBY_LIMIT : limits.includes(null) ? Infinity : Math.max(...limits);
  return { hotel: hotelView(h), nearby: byDistance(h, HOTELS).filter((x) => km(h, x) <= 25).slice(0, limit).map(hotelView) };
});
on('GET', 'hotels/:placeId', ({ params }) => hotelView(HOTEL.get(params.placeId) || fail(404, 'hotel.notFound', { placeId: params.placeId })));
on('POST', 'hotels/links', ({ body }) => {
  if (!Array.isArray(body.searchIds)) fail(400, 'request.invalidBody');
  body.searchIds.forEach(hotelBySearchId);
  return {};
});
on('GET', 'files/hotel-image/:placeId', 'public', ({ params }) => {
  if (!HOTEL.has(params.placeId)) fail(404, 'hotel.notFound', { placeId: params.placeId });
  const d = crypto.createHash('sha256').update(params.placeId).digest();
  return new Raw(200, 'image/png', png(64, [60 + (d[0] % 160), 60 + (d[1] % 160), 60 + (d[2] % 160)]), { 'Cache-Control': 'max-age=3600' });
});

/* ---- researches ---- */

const SORTS = {
  newest: (a, b) => b.seq - a.seq, oldest: (a, b) => a.seq - b.seq,
  best: (a, b) => (researchItem(b).aiScore ?? -1) - (researchItem(a).aiScore ?? -1) || b.seq - a.seq,
  worst: (a, b) => (researchItem(a).aiScore ?? 99) - (researchItem(b).aiScore ?? 99) || b.seq - a.seq,
};
const sortOf = (q, allowed) => (allowed.includes(q.sortBy ?? 'newest') ? SORTS[q.sortBy ?? 'newest'] : fail(400, 'request.invalidSort', { sortBy: q.sortBy }));
on('GET', 'researches', ({ user, query }) => {
  const sort = sortOf(query, ['newest', 'oldest', 'best', 'worst']);
  const list = [...S.researches.values()].filter((r) => r.userId === user.id && !r.forCompare &&
    (query.favoritesOnly !== 'true' || r.isFavorite) && (query.topOnly !== 'true' || (researchItem(r).aiScore ?? 0) >= 4.3) &&
    matches(query.search, r.queryName, r.queryCity));
  return paginate(list.sort(sort).map(researchItem), query);
});
on('GET', 'researches/can-start/:searchId', ({ user, params }) => {
  hotelBySearchId(params.searchId);
  if (balance(user).total < 1) fail(403, 'payment.noResearchesLeft', { consumingQuota: 1 });
  return {};
});
on('GET', 'researches/:id', ({ user, params }) => researchDetails(own(S.researches, params.id, user, 'research.notFound')));
on('POST', 'researches', ({ user, body }) => {
  const hotel = hotelBySearchId(body.searchId), criteria = chosenCriteria(user, body.criteriaIds);
  const r = startResearch(user, hotel, criteria);
  balanceChanged(user);
  return { id: r.id };
});
on('PUT', 'researches/:id/favorite', ({ user, params, body }) => {
  own(S.researches, params.id, user, 'research.notFound').isFavorite = body.isFavorite === true;
  return {};
});
on('POST', 'researches/:id/viewed', ({ user, params }) => { own(S.researches, params.id, user, 'research.notFound').viewed = true; return {}; });

/* ---- compares ---- */

on('GET', 'compares', ({ user, query }) => {
  const sort = sortOf(query, ['newest', 'oldest']);
  const list = [...S.compares.values()].filter((c) => c.userId === user.id &&
    (!norm(query.search) || compareResearches(c).some((r) => matches(query.search, r.queryName, r.queryCity))));
  return paginate(list.sort(sort).map(compareItem), query);
});
on('GET', 'compares/:id', ({ user, params }) => compareDetails(own(S.compares, params.id, user, 'compare.notFound')));
// Every hotel of a compare gets its own new research, so a compare costs one research per hotel.
on('POST', 'compares/can-start', ({ user, body }) => {
  const n = compareHotels(body.searchIds).length;
  if (balance(user).total < n) fail(403, 'payment.noResearchesLeft', { consumingQuota: n });
  return { consumingQuota: n };
});
on('POST', 'compares', ({ user, body }) => {
  const hotels = compareHotels(body.searchIds), criteria = chosenCriteria(user, body.criteriaIds);
  if (balance(user).total < hotels.length) fail(403, 'payment.noResearchesLeft', { consumingQuota: hotels.length });
  const c = startCompare(user, hotels, criteria);
  balanceChanged(user);
  return { id: c.id };
});
on('POST', 'compares/:id/viewed', ({ user, params }) => { own(S.compares, params.id, user, 'compare.notFound').viewed = true; return {}; });

/* ---- chat, AI reports, public links ---- */

function entityOf(user, kind, id) {
  if (kind === 'Research') return own(S.researches, id, user, 'research.notFound');
  if (kind === 'Compare') return own(S.compares, id, user, 'compare.notFound');
  fail(400, 'request.invalidKind', { kind });
}
function chatOf({ user, params }) {
  const { kind, entityId } = params, e = entityOf(user, kind, entityId);
  const flag = kind === 'Research' ? 'researchChats' : 'compareChats';
  if (e.status !== 'Done') fail(409, 'chat.reportNotReady', { status: e.status });
  // Without a plan that has chats, the first research chat is free (the app says so); the rest need a plan.
  if (!activePlans(user).some((p) => PLANS[p.planStableId][flag])) {
    if (kind === 'Research' && user.freeChat === undefined) user.freeChat = entityId;
    if (kind !== 'Research' || user.freeChat !== entityId) fail(403, `payment.needUpgradeFor.${kind === 'Research' ? 'researchChat' : 'compareChat'}`);
  }
  const key = `${kind}:${entityId}`;
  if (!user.chats.has(key)) user.chats.set(key, { chatId: newId('chat'), messages: [] });
  return { chat: user.chats.get(key), details: kind === 'Research' ? researchDetails(e) : compareDetails(e) };
}
on('GET', 'chats/:kind/:entityId', (ctx) => chatOf(ctx).chat);
on('POST', 'chats/:kind/:entityId/messages', (ctx) => {
  const { chat, details } = chatOf(ctx), text = String(ctx.body.text ?? '').trim();
  if (!text) fail(400, 'chat.emptyMessage');
  if (text.length > 2000) fail(400, 'chat.messageTooLong', { maxLength: 2000 });
  chat.messages.push({ id: newId('m'), content: text, isUser: true });
  const reply = { id: newId('m'), content: R.chatReply(ctx.params.kind, details, text), isUser: false };
  chat.messages.push(reply);
  return reply;
});
on('POST', 'ai/reports', ({ user, body }) => {
  entityOf(user, body.entityType, body.entityId);
  if (!['Inaccurate', 'Offensive', 'Other'].includes(body.reason)) fail(400, 'aiReport.invalidReason');
  const report = { ...body, userEmail: user.email, at: iso() };
  S.aiReports.push(report);
  console.log(`AIREPORT ${JSON.stringify(report)}`);
  return {};
});
on('POST', 'reports/public', ({ user, body, base }) => {
  entityOf(user, body.kind, body.id);
  return { url: webPage(base, 'public', { kind: body.kind, id: body.id }, true) };
});

/* ---- referrals, store ---- */

on('GET', 'referrals/summary', ({ user }) => ({ code: user.refCode, invitedCount: user.invitedCount, earnedResearches: user.earned, bonusPerInvite: OPT.bonus }));
on('POST', 'referrals/claim', ({ user, body }) => claimReferral(user, body.code));
// A store closed for the user's region (the test control below) sells nothing.
const storeOpen = (user) => { if (user.storeClosed) fail(451, 'store.regionUnavailable'); };
on('GET', 'store/products', ({ user }) => (storeOpen(user), PRODUCTS));
on('GET', 'store/plans', ({ user }) => (storeOpen(user), Object.values(PLANS)));
on('POST', 'store/checkout', ({ user, query, base }) => {
  const product = PRODUCTS.find((p) => p.id === query.productId), plan = Object.values(PLANS).find((p) => p.providerId === query.productId);
  if (!product && !plan) fail(404, 'store.productNotFound', { productId: query.productId ?? null });
  if (!['USD', 'RUB'].includes(query.currency)) fail(400, 'store.currencyNotSupported', { currency: query.currency ?? null });
  const price = product ? product.prices[query.currency].amount : plan.prices[query.currency];
  const what = product ? `${product.reviewsCount} research${product.reviewsCount > 1 ? 'es' : ''}` : `plan ${plan.stableId}`;
  log(`CHECKOUT ${user.email}: ${what} for ${price} ${query.currency} (never paid)`);
  return { url: webPage(base, 'checkout', { userId: user.id, what, price: `${price} ${query.currency}` }) };
});

/* ---- web pages (account, checkout, public reports) ---- */

/** A page under /web/<token>; [stable] keeps one token per content (public report links). */
function webPage(base, kind, data, stable = false) {
  const key = JSON.stringify([kind, data]);
  let token = stable && [...S.webPages].find(([, p]) => p.key === key)?.[0];
  if (!token) { token = rand(10); S.webPages.set(token, { kind, data, key }); }
  return `${base}/web/${token}`;
}
on('GET', '/web/:token', 'public', ({ params }) => {
  const p = S.webPages.get(params.token);
  const u = p && p.data.userId && S.users.get(p.data.userId);
  if (p?.kind === 'account' && u) {
    const b = balance(u);
    return page('MeldaRix account', `<p>Signed in as <b>${esc(u.email)}</b> (${esc(u.provider)}).</p><p>Researches left: ${b.total} ` +
      `(plans ${b.plans}, packages ${b.packages}).</p><ul>${activePlans(u).map((x) => `<li>${esc(x.planStableId)} until ${esc(x.validUntil)}</li>`).join('')}</ul>`);
  }
  if (p?.kind === 'checkout' && u) {
    return page('Checkout', `<p>${esc(p.data.what)} for ${esc(p.data.price)}.</p><p><b>Payment is not available here.</b> ` +
      'This is the backend stand-in: nothing is charged and nothing will be credited. Go back to the app.</p>');
  }
  if (p?.kind === 'public') {
    if (p.data.kind === 'Research') {
      const r = S.researches.get(p.data.id);
      if (r) {
        const d = researchDetails(r);
        return page(d.queryName, `<p>${esc([d.queryCity, d.queryCountry].filter(Boolean).join(', '))}</p><p>Score: <b>${d.aiScore ?? '—'}</b> / 5 ` +
          `(${esc(d.status)})</p><p>${esc(d.aiShortReview ?? '')}</p>`);
      }
    } else {
      const c = S.compares.get(p.data.id);
      if (c) {
        const d = compareDetails(c), rows = d.researches.map((r) => `<li>${esc(r.queryName)}: <b>${r.aiScore ?? '—'}</b> / 5</li>`).join('');
        return page('Hotel comparison', `<ul>${rows}</ul><p>${esc((d.winner ?? d.status).replace(/\*\*/g, ''))}</p>`);
      }
    }
  }
  return page('Page not found', '<p>This link is unknown or its account was deleted.</p>', 404);
});

/* ---- test controls (/__stub/, used by tests only) ---- */

const userFor = (email) => userByEmail(email) || fail(404, 'stub.userNotFound', { email });
function controlView(u) {
  const b = balance(u), sockets = events.adapter.rooms.get('u:' + u.id)?.size || 0;
  return {
    id: u.id, email: u.email, provider: u.provider, confirmed: u.confirmed, termsAccepted: u.termsAccepted, allowEmails: u.allowEmails,
    packages: u.packages, plansResearchRemaining: b.plans, totalResearchRemaining: b.total, plans: u.plans.map(planView),
    pushTokens: [...u.pushTokens], socketConnected: sockets > 0, notifications: u.notifications,
    referralCode: u.refCode, referredBy: S.users.get(u.referredBy)?.email ?? null, criteria: u.criteria,
    researches: [...S.researches.values()].filter((r) => r.userId === u.id).map((r) => ({ id: r.id, status: r.status, forCompare: r.forCompare })),
    compares: [...S.compares.values()].filter((c) => c.userId === u.id).map((c) => ({ id: c.id, status: c.status })),
  };
}
on('GET', '/__stub/users/:email', 'public', ({ params }) => controlView(userFor(params.email)));
// days < 0 gives an already expired plan (shown under expiredPlans).
on('POST', '/__stub/users/:email/plan', 'public', ({ params, body }) => {
  const u = userFor(params.email);
  grantPlan(u, body.planStableId ?? 'pro', body.days, body.researchRemaining);
  return controlView(u);
});
on('POST', '/__stub/users/:email/balance', 'public', ({ params, body }) => {
  const u = userFor(params.email);
  if (!Number.isInteger(body.packages) || body.packages < 0) fail(400, 'stub.invalidPackages');
  u.packages = body.packages;
  balanceChanged(u);
  return controlView(u);
});
on('POST', '/__stub/users/:email/free-chat', 'public', ({ params, body }) => {
  const u = userFor(params.email);
  if (body.used === false) delete u.freeChat; else u.freeChat = null;
  return controlView(u);
});
on('POST', '/__stub/users/:email/store', 'public', ({ params, body }) => {
  const u = userFor(params.email);
  u.storeClosed = body.available === false;
  return controlView(u);
});
on('POST', '/__stub/users/:email/expire-tokens', 'public', ({ params }) => {
  const u = userFor(params.email);
  for (const s of S.access.values()) if (s.userId === u.id) s.exp = 0;
  return controlView(u);
});
// While held, the user's researches keep their status, so a test can see one running.
on('POST', '/__stub/users/:email/hold', 'public', ({ params, body }) => {
  const u = userFor(params.email);
  u.holdResearches = body.hold !== false;
  return controlView(u);
});
on('GET', '/__stub/mail/:email', 'public', ({ params }) => S.mail.filter((m) => m.email === normEmail(params.email)));
on('POST', '/__stub/app-version', 'public', ({ body }) => {
  for (const k of ['minVersionCode', 'latestVersionCode']) if (body[k] !== undefined && !Number.isInteger(body[k])) fail(400, 'stub.invalidVersion');
  S.appVersion = { minVersionCode: body.minVersionCode ?? 0, latestVersionCode: body.latestVersionCode ?? 0, url: body.url ?? null };
  return S.appVersion;
});
on('GET', '/__stub/ai-reports', 'public', () => S.aiReports);

/* ---------------- HTTP server ---------------- */

function readBody(req) {
  return new Promise((resolve, reject) => {
    const chunks = [];
    let size = 0;
    req.on('data', (c) => { size += c.length; if (size > 1_000_000) reject(new Fail(400, 'request.tooLarge')); else chunks.push(c); });
    req.on('end', () => {
      const text = Buffer.concat(chunks).toString('utf8').trim();
      if (!text) return resolve({});
      try {
        const v = JSON.parse(text);
        if (v && typeof v === 'object' && !Array.isArray(v)) resolve(v); else reject(new Fail(400, 'request.invalidBody'));
      } catch { reject(new Fail(400, 'request.invalidJson')); }
    });
    req.on('error', reject);
  });
}

async function handle(req, res) {
  const started = Date.now(), host = req.headers.host || `127.0.0.1:${server.address().port}`;
  const url = new URL(req.url, `http://${host}`);
  let out;
  try {
    const body = await readBody(req);
    let params = null;
    const r = routes.find((x) => x.method === req.method && (params = url.pathname.match(x.re)));
    if (!r) fail(404, 'route.notFound', { method: req.method, path: url.pathname });
    let path;
    try { path = r.keys.map((k, i) => [k, decodeURIComponent(params[i + 1])]); } catch { fail(400, 'request.invalidPath'); }
    const ctx = { req, body, url, base: `http://${host}`, query: Object.fromEntries(url.searchParams), params: Object.fromEntries(path) };
    if (!r.flags.includes('public')) {
      const auth = req.headers.authorization || '';
      const token = auth.startsWith('Bearer ') ? auth.slice(7).trim() : fail(401, 'auth.unauthorized');
      const [user, problem, session] = userOfToken(token);
      if (!user) fail(401, problem);
      if (!user.termsAccepted && !r.flags.includes('anyTerms')) fail(403, 'auth.termsAcceptRequired');
      Object.assign(ctx, { user, session });
    }
    out = await r.fn(ctx);
    if (!(out instanceof Raw)) out = new Raw(200, 'application/json; charset=utf-8', JSON.stringify(out ?? {}));
  } catch (e) {
    if (!(e instanceof Fail)) { console.error(e); e = new Fail(500, 'server.internal'); }
    out = new Raw(e.status, 'application/json; charset=utf-8', JSON.stringify({ error: e.code, data: e.data ?? {} }));
  }
  res.writeHead(out.status, { 'Content-Type': out.type, ...out.headers });
  res.end(out.body);
  const err = out.status >= 400 && out.type.startsWith('application/json') ? ' ' + out.body : '';
  log(`HTTP ${req.method} ${url.pathname}${url.search} -> ${out.status} (${Date.now() - started} ms)${err}`);
}

const server = http.createServer((req, res) => { handle(req, res); });
const io = new Server(server, { path: '/socket.io/', serveClient: false });
events = io.of('/events');
events.use((socket, next) => {
  // The app sends "Authorization: Bearer <access>" as a handshake header.
  const h = socket.handshake.headers.authorization || '';
  const token = h.startsWith('Bearer ') ? h.slice(7).trim() : '';
  const [user, problem] = userOfToken(token);
  if (!user) { log(`SOCKET refused: ${token ? problem : 'auth.unauthorized'}`); return next(new Error(token ? problem : 'auth.unauthorized')); }
  socket.data.userId = user.id;
  socket.data.token = token;
  next();
});
events.on('connection', (socket) => {
  const u = S.users.get(socket.data.userId);
  socket.join('u:' + socket.data.userId);
  log(`SOCKET connected ${u?.email} (${socket.id})`);
  socket.on('disconnect', (reason) => log(`SOCKET disconnected ${u?.email} (${reason})`));
});

server.listen(OPT.port, '127.0.0.1', () => {
  console.log(`LISTENING http://127.0.0.1:${server.address().port} (step ${OPT.stepMs} ms, token ttl ${OPT.tokenTtl} s)`);
});
for (const sig of ['SIGINT', 'SIGTERM']) process.on(sig, () => { io.close(); server.close(); process.exit(0); });
