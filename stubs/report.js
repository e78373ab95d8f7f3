// MeldaRix backend stand-in: stands in for the backend's AI analysis. Research reports, compare
// summaries and chat replies are composed here from hotels.json and the chosen criteria; no model
// is involved, so the same hotel and criteria always give the same text.
'use strict';

const PLATFORM_NAMES = { booking: 'Booking.com', google: 'Google', tripadvisor: 'Tripadvisor', tripcom: 'Trip.com', ostrovok: 'Ostrovok' };
const TEN_POINT = new Set(['booking', 'ostrovok']); // platforms that rate on 0-10
// Word stems that tie a question (or a custom criterion's snippets) to a default criterion.
const KEYWORDS = {
  clean: ['clean', 'tidy', 'dirty', 'dust', 'housekeeping'],
  beds: ['bed', 'sleep', 'mattress', 'pillow'],
  staff: ['staff', 'friendly', 'service', 'reception', 'host'],
  quiet: ['quiet', 'noise', 'noisy', 'loud', 'calm'],
  wifi: ['wifi', 'wi-fi', 'internet'],
  location: ['location', 'located', 'area', 'centre', 'center', 'walk', 'where'],
  safe: ['safe', 'secure', 'security'],
  breakfast: ['breakfast', 'food', 'buffet'],
  facilities: ['facilit', 'modern', 'gym', 'pool', 'spa', 'lift'],
  price: ['price', 'value', 'cost', 'cheap', 'expensive', 'worth', 'money'],
  insects: ['insect', 'bug', 'mosquito', 'ant', 'ants', 'spider', 'cockroach'],
};

const round1 = (x) => Math.round(x * 10) / 10;
const sum = (xs) => xs.reduce((a, b) => a + b, 0);
const words = (s) => String(s).toLowerCase().normalize('NFD').replace(/[\u0300-\u036f]/g, '').split(/[^a-z0-9-]+/).filter(Boolean);
const stemsOf = (c) => KEYWORDS[c.id] || words(c.label).filter((w) => w.length >= 4).map((w) => w.replace(/s$/, ''));
const mentions = (text, c) => { const ws = words(text); return stemsOf(c).some((k) => ws.some((w) => w.startsWith(k))); };
const verdict = (s) => (s >= 4.5 ? 'Excellent' : s >= 4 ? 'Very good' : s >= 3.5 ? 'Good' : s >= 3 ? 'Mixed' : 'Weak');
const lc = (s) => s.charAt(0).toLowerCase() + s.slice(1);

/** 0-5 platform scores and review counts of a hotel. */
function platformsOf(hotel) {
  return Object.entries(hotel.platforms || {}).map(([k, p]) => ({
    platformName: k, platformLink: p.link, platformScore: round1(TEN_POINT.has(k) ? p.score / 2 : p.score), reviews: p.reviews,
  }));
}

/** One criterion against one hotel: its own data for a default criterion, else every snippet that mentions the label. */
function analyse(hotel, c) {
  const own = hotel.criteria[c.id];
  const hits = own ? [own] : Object.values(hotel.criteria).filter(([, , text]) => mentions(text, c));
  if (!hits.length) {
    return { criteriaId: c.id, criteriaScore: null, weight: 0, criteriaReview: `Reviews of ${hotel.name} don't mention “${c.label}”, so it is left out of the score.` };
  }
  const n = sum(hits.map((h) => h[1]));
  const score = round1(sum(hits.map((h) => h[0] * h[1])) / n);
  return { criteriaId: c.id, criteriaScore: score, weight: n, criteriaReview: `${verdict(score)}: ${score}/5 from ${n} mentions. ${hits.map((h) => h[2]).join(' ')}` };
}

/** The finished research for a hotel and the chosen criteria (the fields ResearchDetails carries). */
function composeResearch(hotel, criteria) {
  const platforms = platformsOf(hotel);
  const where = [hotel.city, hotel.country].filter(Boolean).join(', ');
  if (!Object.keys(hotel.criteria).length) {
    return {
      isWithoutReviews: true, aiScore: null, platforms,
      aiOneLineSuggestion: null,
      aiShortReview: `No guest reviews of ${hotel.name} were found on any platform yet.`,
      aiReview: `## ${hotel.name}, ${where}\n\nNo guest reviews were found on Booking.com, Google, Tripadvisor, Trip.com or Ostrovok, so there is nothing to analyse yet. The research was not charged.`,
      criteriaDetailedAnalysis: criteria.map((c) => ({ criteriaId: c.id, criteriaScore: null, criteriaReview: 'No reviews yet.' })),
    };
  }
  const rows = criteria.map((c) => ({ label: c.label, ...analyse(hotel, c) }));
  let scored = rows.filter((r) => r.criteriaScore != null);
  // With none of the chosen criteria in the reviews, the score falls back on everything guests wrote.
  const basis = scored.length ? scored : Object.values(hotel.criteria).map(([s, n]) => ({ criteriaScore: s, weight: n }));
  const aiScore = round1(sum(basis.map((r) => r.criteriaScore * r.weight)) / sum(basis.map((r) => r.weight)));
  scored = [...scored].sort((a, b) => b.criteriaScore - a.criteriaScore);
  const top = scored[0], low = scored.length > 1 ? scored[scored.length - 1] : null;
  const total = sum(platforms.map((p) => p.reviews));
  const names = platforms.map((p) => PLATFORM_NAMES[p.platformName]).join(', ');

  let oneLine;
  if (!top) oneLine = `Guests rate ${hotel.name} ${aiScore}/5 overall, but none of your criteria come up in reviews.`;
  else if (aiScore >= 4.3) oneLine = `A strong pick if you care about ${lc(top.label)}: guests rate it ${top.criteriaScore}/5.`;
  else if (aiScore >= 3.5) oneLine = low ? `A solid choice for ${lc(top.label)}; check ${lc(low.label)} (${low.criteriaScore}/5) before booking.` : `A solid choice for ${lc(top.label)} (${top.criteriaScore}/5).`;
  else oneLine = `Look at alternatives if you care about ${lc((low || top).label)}: guests rate it ${(low || top).criteriaScore}/5.`;

  let short = `${hotel.name} scores ${aiScore}/5 on the ${criteria.length} criteria you chose, based on ${total} reviews from ${names}.`;
  if (top) short += ` Strongest: ${top.label} (${top.criteriaScore})` + (low ? `; weakest: ${low.label} (${low.criteriaScore}).` : '.');

  const bullet = (r) => `- **${r.label}** — ${r.criteriaScore}/5: ${hotel.criteria[r.criteriaId] ? hotel.criteria[r.criteriaId][2] : r.criteriaReview}`;
  const likes = scored.filter((r) => r.criteriaScore >= 4), mind = scored.filter((r) => r.criteriaScore < 4);
  const missing = rows.filter((r) => r.criteriaScore == null);
  const review = [
    `## ${hotel.name}, ${where}`, '',
    `**Overall: ${aiScore}/5** from ${total} reviews on ${names}.`, '',
    '### What guests like', ...(likes.length ? likes.map(bullet) : ['- Nothing on your list stands out.']), '',
    '### What to keep in mind', ...(mind.length ? mind.map(bullet) : ['- No weak spots among your criteria.']), '',
    ...(missing.length ? ['### Not covered by reviews', ...missing.map((r) => `- ${r.label}`), ''] : []),
    '### Ratings on platforms', ...platforms.map((p) => `- ${PLATFORM_NAMES[p.platformName]}: ${p.platformScore}/5 (${p.reviews} reviews)`),
  ].join('\n');

  return {
    isWithoutReviews: false, aiScore, platforms, aiOneLineSuggestion: oneLine, aiShortReview: short, aiReview: review,
    criteriaDetailedAnalysis: rows.map(({ criteriaId, criteriaScore, criteriaReview }) => ({ criteriaId, criteriaScore, criteriaReview })),
  };
}

const scoreOf = (r, id) => (r.criteriaDetailedAnalysis || []).find((a) => a.criteriaId === id)?.criteriaScore ?? null;

/** Researches with a score, best first; a tie in aiScore goes to the one that leads on more criteria. */
function rank(researches, criteria) {
  const wins = (r) => criteria.filter((c) => { const s = scoreOf(r, c.id); return s != null && researches.every((o) => (scoreOf(o, c.id) ?? -1) <= s); }).length;
  return { wins, ranked: researches.filter((r) => r.aiScore != null).sort((a, b) => b.aiScore - a.aiScore || wins(b) - wins(a)) };
}

/** Winner and summary of a compare from its finished researches (ResearchDetails). */
function composeCompare(researches, criteria) {
  const { ranked, wins } = rank(researches, criteria);
  if (!ranked.length) return { winnerResearchId: null, winner: null, summary: 'None of these hotels has guest reviews yet, so there is nothing to compare.' };
  const w = ranked[0], second = ranked[1];
  const winner = second && second.aiScore === w.aiScore
    ? `**${w.queryName}** wins: it ties with ${second.queryName} at **${w.aiScore}/5** but leads on ${wins(w)} of ${criteria.length} criteria.`
    : `**${w.queryName}** wins with **${w.aiScore}/5**` + (second ? `, ahead of ${second.queryName} (${second.aiScore}/5).` : '.');
  const lines = criteria.map((c) => {
    const rs = ranked.map((r) => ({ name: r.queryName, s: scoreOf(r, c.id) })).filter((x) => x.s != null).sort((a, b) => b.s - a.s);
    if (!rs.length) return `- **${c.label}**: not mentioned in reviews of any of these hotels.`;
    const [first, ...rest] = rs;
    const tied = rest.filter((x) => x.s === first.s), others = rest.filter((x) => x.s !== first.s);
    const head = tied.length ? `${[first, ...tied].map((x) => x.name).join(' and ')} tie at ${first.s}/5` : `${first.name} leads with ${first.s}/5`;
    return `- **${c.label}**: ${head}` + (others.length ? '; ' + others.map((x) => `${x.name} ${x.s}/5`).join(', ') : '') + '.';
  });
  const noReviews = researches.filter((r) => r.aiScore == null).map((r) => r.queryName);
  const summary = [
    '### By criterion', ...lines, '',
    '### Overall', ...ranked.map((r, i) => `${i + 1}. **${r.queryName}** — ${r.aiScore}/5. ${r.aiOneLineSuggestion || ''}`.trim()),
    ...(noReviews.length ? ['', `No reviews found for ${noReviews.join(', ')}, so ${noReviews.length > 1 ? 'they are' : 'it is'} not ranked.`] : []),
  ].join('\n');
  return { winnerResearchId: w.id, winner, summary };
}

const WORST = /\b(worst|weak\w*|bad|negative|cons|downsides?|problems?|complain\w*|avoid|issues?)\b/i;
const BEST = /\b(best|strong\w*|good|positive|pros|like|love|great)\b/i;
const OVERALL = /\b(platforms?|booking|google|tripadvisor|rating|score|overall|reviews?)\b/i;

function analysisLines(r, crit) {
  return crit.map((c) => { const a = (r.criteriaDetailedAnalysis || []).find((x) => x.criteriaId === c.id); return `- **${c.label}**: ${a ? a.criteriaReview : 'no data.'}`; });
}

/** The assistant's answer to [text] about a finished research or compare (details objects). */
function chatReply(kind, d, text) {
  if (kind === 'Research') {
    const asked = d.criteria.filter((c) => mentions(text, c));
    const scored = d.criteria.filter((c) => scoreOf(d, c.id) != null).sort((a, b) => scoreOf(d, b.id) - scoreOf(d, a.id));
    if (d.isWithoutReviews) return `There are no guest reviews of ${d.queryName} yet, so I can't tell you more than its location: ${[d.queryCity, d.queryCountry].filter(Boolean).join(', ')}.`;
    if (asked.length) return [`Here is what reviews of ${d.queryName} say:`, '', ...analysisLines(d, asked)].join('\n');
    // Weak points are those under 4/5 (or else the lowest one), strong points 4/5 and up (or else the highest).
    const weak = scored.filter((c) => scoreOf(d, c.id) < 4).reverse(), strong = scored.filter((c) => scoreOf(d, c.id) >= 4);
    if (WORST.test(text) && scored.length) return [`The weakest points of ${d.queryName} for you:`, '', ...analysisLines(d, weak.length ? weak.slice(0, 2) : scored.slice(-1))].join('\n');
    if (BEST.test(text) && scored.length) return [`What ${d.queryName} does best for you:`, '', ...analysisLines(d, strong.length ? strong.slice(0, 2) : scored.slice(0, 1))].join('\n');
    if (OVERALL.test(text)) {
      return [`${d.queryName} scores **${d.aiScore}/5** on your criteria. On the platforms:`, '',
        ...d.platforms.map((p) => `- ${PLATFORM_NAMES[p.platformName] || p.platformName}: ${p.platformScore}/5`)].join('\n');
    }
    return `${d.aiShortReview} ${d.aiOneLineSuggestion || ''}\n\nAsk me about any of: ${d.criteria.map((c) => c.label).join(', ')}.`.replace('  ', ' ');
  }
  // Compare
  const rs = rank(d.researches, d.criteria).ranked;
  const asked = d.criteria.filter((c) => mentions(text, c));
  if (asked.length) {
    return asked.map((c) => {
      const xs = rs.map((r) => ({ r, s: scoreOf(r, c.id) })).filter((x) => x.s != null).sort((a, b) => b.s - a.s);
      if (!xs.length) return `**${c.label}**: none of the reviews mention it.`;
      return `**${c.label}**: ${xs[0].r.queryName} is best (${xs[0].s}/5). ` + xs.map((x) => `${x.r.queryName} ${x.s}/5`).join(', ') + '.';
    }).join('\n\n');
  }
  const ws = words(text);
  const named = d.researches.find((r) => words(r.queryName).some((w) => w.length >= 4 && ws.includes(w)));
  if (named) return `${named.aiShortReview || named.queryName} ${named.aiOneLineSuggestion || ''}`.trim();
  if (!rs.length) return 'None of these hotels has reviews yet, so I have nothing to compare.';
  if (WORST.test(text)) {
    const last = rs[rs.length - 1];
    return `${last.queryName} comes last with ${last.aiScore}/5. Its weakest point: ${analysisLines(last, [...d.criteria].sort((a, b) => (scoreOf(last, a.id) ?? 9) - (scoreOf(last, b.id) ?? 9)).slice(0, 1))[0].slice(2)}`;
  }
  return [d.winner || '', '', ...rs.map((r) => `- ${r.queryName}: ${r.aiScore}/5`)].join('\n').trim();
}

module.exports = { composeResearch, composeCompare, chatReply, sum };
