/*
 * Stand-in for the credential wallet engine script: the real one is not available here. A plain
 * engine that CredentialWalletImplementation loads into its JavaScript context. It answers each
 * call from its inputs and from the state it keeps through the host's storage interface.
 *
 * Every function takes its arguments, then onSuccess(result) and onError(CredentialWalletError).
 * The host objects handed to initialize: storage.setItem/getItem/removeItem(scope, key[, value])
 * returning {result, data, error}; http.request(url, method, headers, query, body, onProgress,
 * onError, onSuccess); log.debug/info/warn/error(text).
 */
var wallet = (function () {
  var VERSION = '1.0.0-standin';
  var ERR = {
    generic: 'error.generic', network: 'error.network.generic', dsr: 'error.dsr.invalid.scope.request',
    eventUrl: 'error.dsr.missing.event.url', eventType: 'error.dsr.invalid.event.type',
    item: 'error.idv.cr.invalid.credentialItem', vc: 'error.wrong.credential.identifier',
    vcrNotFound: 'vcr.not.found', vcrState: 'vcr.invalid.state', process: 'error.idv.missing.process',
    processFinal: 'error.idv.process.has.final.status', uca: 'error.idv.missing.uca',
    ucaFinal: 'error.idv.uca.has.final.status', property: 'error.idv.uca.missing.property',
    token: 'error.idv.token.mismatch'
  };
  // The UCAs collected for a credential, by the credential type its identifier names
  var UCAS = {
    IdDocument: ['cvc:Document:flow', 'cvc:S3Ref:selfie'],
    PhoneNumber: ['cvc:Contact:phoneNumber', 'cvc:Verify:phoneNumberToken'],
    Email: ['cvc:Contact:email', 'cvc:Verify:emailToken'],
    Address: ['cvc:Identity:address'],
    SocialSecurity: ['cvc:SocialSecurity:number']
  };
  // Each verification token UCA and the contact detail whose code it carries
  var VERIFIES = { 'cvc:Verify:phoneNumberToken': 'cvc:Contact:phoneNumber', 'cvc:Verify:emailToken': 'cvc:Contact:email' };
  var host = null, seed = '', options = {};

  function walletError(key, message, retryable) {
    return { name: 'CredentialWalletError', errorKey: key, message: message, errorContext: [], retryable: !!retryable };
  }
  // Runs fn(args..., ok, fail); anything it throws reaches fail as a CredentialWalletError
  function guard(fail, fn) {
    return function () {
      try { return fn.apply(null, arguments); } catch (e) {
        fail(e && e.errorKey ? e : walletError(ERR.generic, String(e && e.message || e)));
      }
    };
  }
  function op(fn) {
    return function () {
      var fail = arguments[arguments.length - 1];
      if (!host) return fail(walletError(ERR.generic, 'The wallet is not initialized'));
      guard(fail, fn).apply(null, arguments);
    };
  }
  function load(scope, key, fallback) {
    var r = host.storage.getItem(scope, key);
    return r && r.result === 'SUCCESS' && r.data && r.data !== 'null' ? JSON.parse(r.data) : fallback;
  }
  function save(scope, key, value) {
    var r = host.storage.setItem(scope, key, JSON.stringify(value));
    if (!r || r.result !== 'SUCCESS') throw walletError(ERR.generic, 'Storage failed: ' + JSON.stringify(r && r.error));
  }
  function withJson(o) { delete o.jsonStr; o.jsonStr = JSON.stringify(o); return o; }
  function values(map) { return Object.keys(map).map(function (k) { return map[k]; }); }
  function newId() {
    return 'xxxxxxxx-xxxx-4xxx-yxxx-xxxxxxxxxxxx'.replace(/[xy]/g, function (c) {
      var r = Math.random() * 16 | 0;
      return (c === 'x' ? r : (r & 3 | 8)).toString(16);
    });
  }

  function textBytes(s) {
    var u = unescape(encodeURIComponent(s)), out = [];
    for (var i = 0; i < u.length; i++) out.push(u.charCodeAt(i));
    return out;
  }
  function base64Bytes(s) {
    var A = 'ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/', out = [], bits = 0, acc = 0;
    s = s.replace(/^data:[^,]*;base64,/, '').replace(/[^A-Za-z0-9+\/]/g, '');
    for (var i = 0; i < s.length; i++) {
      acc = (acc << 6) | A.indexOf(s.charAt(i)); bits += 6;
      if (bits >= 8) { bits -= 8; out.push((acc >> bits) & 255); }
    }
    return out;
  }
  function sha256(bytes) {
    var K = [], H = [], primes = [], n, i, j;
    for (n = 2; primes.length < 64; n++) {
      for (j = 0; j < primes.length && n % primes[j]; j++) ;
      if (j < primes.length) continue;
      if (primes.length < 8) H.push((Math.pow(n, 1 / 2) * 4294967296) | 0);
      K.push((Math.pow(n, 1 / 3) * 4294967296) | 0);
      primes.push(n);
    }
    var msg = bytes.concat([0x80]), bitLen = bytes.length * 8, w, a, b;
    while (msg.length % 64 !== 56) msg.push(0);
    msg.push(0, 0, 0, 0, (bitLen >>> 24) & 255, (bitLen >>> 16) & 255, (bitLen >>> 8) & 255, bitLen & 255);
    function rotr(x, c) { return (x >>> c) | (x << (32 - c)); }
    for (b = 0; b < msg.length; b += 64) {
      w = [];
      for (i = 0; i < 16; i++) w[i] = (msg[b + 4 * i] << 24) | (msg[b + 4 * i + 1] << 16) | (msg[b + 4 * i + 2] << 8) | msg[b + 4 * i + 3];
      a = H.slice();
      for (i = 0; i < 64; i++) {
        if (i >= 16) {
          var w15 = w[i - 15], w2 = w[i - 2];
          w[i] = (w[i - 16] + (rotr(w15, 7) ^ rotr(w15, 18) ^ (w15 >>> 3)) + w[i - 7] + (rotr(w2, 17) ^ rotr(w2, 19) ^ (w2 >>> 10))) | 0;
        }
        var e = a[4];
        var t1 = (a[7] + (rotr(e, 6) ^ rotr(e, 11) ^ rotr(e, 25)) + ((e & a[5]) ^ (~e & a[6])) + K[i] + w[i]) | 0;
        var t2 = ((rotr(a[0], 2) ^ rotr(a[0], 13) ^ rotr(a[0], 22)) + ((a[0] & a[1]) ^ (a[0] & a[2]) ^ (a[1] & a[2]))) | 0;
        a = [(t1 + t2) | 0].concat(a.slice(0, 7));
        a[4] = (a[4] + t1) | 0;
      }
      for (i = 0; i < 8; i++) H[i] = (H[i] + a[i]) | 0;
    }
    return H.map(function (x) { return ('0000000' + (x >>> 0).toString(16)).slice(-8); }).join('');
  }

  // Scope requests
  function problem(sr) {
    var p = sr && sr.payload;
    if (!p) return 'no payload';
    if (!p.requesterInfo || !p.requesterInfo.requesterId) return 'no requester';
    if (!p.channels || !p.channels.eventsURL) return 'no events URL';
    if (!(p.credentialItems instanceof Array) || !p.credentialItems.length) return 'no credential items';
    return null;
  }
  function unresolved(sr) { return { signature: sr.signature || '', payload: sr.payload, jsonStr: JSON.stringify(sr) }; }
  function itemId(item) { return item.identifier || item.credential; }

  // Credential requests and their validation processes
  function requests() { return load('CREDENTIALS', 'requests', {}); }
  function processes() { return load('PLATFORM', 'processes', {}); }
  // A new UCA carries what the backend sends with it (e.g. a capture service's session token, or
  // a detail it already holds, prefilled for the user to confirm), as provisioned in the PLATFORM store
  function newUca(name) {
    var sent = load('PLATFORM', 'uca_' + name, {});
    return {
      name: name, status: 'AWAITING_USER_INPUT', ucaStep: name, retriesRemaining: 3,
      properties: [{ name: name, meta: { required: true, propertyName: name, type: 'String' } }],
      parameters: sent.parameters || [], value: sent.value || null, errors: []
    };
  }
  function ucasFor(item) {
    for (var type in UCAS) if (item.indexOf(type) >= 0) return UCAS[type].map(newUca);
    return [newUca(item)];
  }
  function newRequest(item, idv, endpoint) {
    var cr = { id: newId(), type: 'credential', credentialItem: item, idv: idv, status: 'pending', statusCheckUrl: null, processId: newId() };
    var rs = requests(), ps = processes();
    rs[cr.id] = cr;
    ps[cr.processId] = {
      credentialRequestId: cr.id,
      process: {
        id: cr.processId, processUrl: (endpoint || '') + '/processes/' + cr.processId,
        state: { status: 'IN_PROGRESS', ucaVersion: '1', credential: item, ucasList: ucasFor(item) }
      }
    };
    save('CREDENTIALS', 'requests', rs);
    save('PLATFORM', 'processes', ps);
    return cr;
  }
  function processRecord(id) {
    var p = processes()[id];
    if (!p) throw walletError(ERR.process, 'No validation process ' + id);
    return p;
  }
  function applyStep(state, step) {
    if (state.status !== 'IN_PROGRESS') throw walletError(ERR.processFinal, 'The process is ' + state.status);
    var uca = state.ucasList.filter(function (u) { return u.name === step.name; })[0];
    if (!uca) throw walletError(ERR.uca, 'No UCA ' + step.name + ' in this process');
    if (uca.status === 'ACCEPTED') throw walletError(ERR.ucaFinal, step.name + ' is already accepted');
    var given = (step.values || []).filter(function (v) { return v.value !== null && v.value !== undefined && String(v.value) !== ''; });
    var contact = VERIFIES[step.name] && state.ucasList.filter(function (u) { return u.name === VERIFIES[step.name]; })[0];
    var wrongCode = contact && given.length && (contact.status !== 'VALIDATING' || String(given[0].value) !== load('PLATFORM', 'sentCode_' + contact.name, null));
    if (!wrongCode && given.length && given.length === step.values.length) {
      // A contact detail stays validating until the code sent to it comes back in its token UCA
      var sent = values(VERIFIES).indexOf(step.name) >= 0;
      uca.status = sent ? 'VALIDATING' : 'ACCEPTED';
      uca.value = given.map(function (v) { return { name: v.name, value: String(v.value) }; });
      uca.errors = [];
      if (sent) {
        save('PLATFORM', 'sentCode_' + step.name, String(10000 + Math.floor(Math.random() * 90000)));
        host.log.info('verification code sent for ' + step.name);
      }
      if (contact) contact.status = 'ACCEPTED';
    } else {
      uca.status = 'INVALID';
      uca.retriesRemaining--;
      uca.errors = [wrongCode ? ERR.token : ERR.property];
    }
    var accepted = state.ucasList.every(function (u) { return u.status === 'ACCEPTED'; });
    state.status = accepted ? 'COMPLETE' : uca.retriesRemaining <= 0 ? 'FAILED' : 'IN_PROGRESS';
  }
  function executeSteps(processId, steps) {
    var ps = processes(), rec = ps[processId];
    if (!rec) throw walletError(ERR.process, 'No validation process ' + processId);
    steps.forEach(function (s) { applyStep(rec.process.state, s); });
    save('PLATFORM', 'processes', ps);
    return rec.process;
  }
  // A request's status follows its process: issued once complete, failed once failed
  function refreshed(id) {
    var rs = requests(), cr = rs[id];
    if (!cr) throw walletError(ERR.vcrNotFound, 'No credential request ' + id);
    var rec = processes()[cr.processId];
    var status = rec && rec.process.state.status;
    cr.status = status === 'COMPLETE' ? 'issued' : status === 'FAILED' ? 'failed' : 'pending';
    save('CREDENTIALS', 'requests', rs);
    return cr;
  }
  function credentials() { return load('CREDENTIALS', 'credentials', []); }
  function storeCredential(vc) {
    var list = credentials().filter(function (c) { return c.id !== vc.id; });
    list.push(withJson(vc));
    save('CREDENTIALS', 'credentials', list);
    return vc;
  }
  // The external-service configs: the backend id from the options, the rest (face SDK licence,
  // keys, face-auth server) as provisioned in the engine's PLATFORM store, where the real engine
  // keeps what its backend sends
  function configs() {
    var c = load('PLATFORM', 'externalServiceConfigs', {});
    c.CW_BACKEND_ID = (options.serverApi || {}).backendId || '';
    return c;
  }
  function identity() {
    var id = load('USER', 'identity', null);
    if (!id) throw walletError(ERR.generic, 'No user identity has been set up');
    return id;
  }

  return {
    initialize: function (storage, http, log, randomSeed, clientInfo, opts, ok, fail) {
      guard(fail, function () {
        host = { storage: storage, http: http, log: log };
        seed = randomSeed || '';
        options = opts || {};
        log.info('credential wallet engine ' + VERSION + ' for ' + clientInfo.clientPlatform + ' ' + clientInfo.clientVersionNumber);
        ok({ isInitialized: true, clientVersion: clientInfo.clientVersionNumber, sdkVersion: VERSION });
      })();
    },
    isInitialized: function (ok) { ok(host !== null); },
    isReady: op(function (ok) { ok(load('USER', 'identity', null) !== null); }),

    setupUserIdentity: op(function (userId, mnemonic, ok) {
      userId = userId || newId();
      var words = mnemonic && mnemonic.length ? mnemonic : sha256(textBytes(seed + userId)).match(/.{5}/g).slice(0, 12);
      save('USER', 'identity', { userId: userId, backupKey: words });
      ok(words);
    }),
    getUserIdentity: op(function (ok) { ok(identity()); }),
    getUserIdentityBackupKey: op(function (ok) { ok(identity().backupKey); }),
    wipeUserIdentity: op(function (ok) { ok(host.storage.removeItem('USER', 'identity').result === 'SUCCESS'); }),
    createUCA: function (name, value) { if (host) save('USER', 'uca_' + name, value); },

    storeValidationEvidence: op(function (type, contentType, base64Encoded, ok) {
      var hash = sha256(base64Bytes(base64Encoded));
      save('PLATFORM', 'evidence_' + hash, { type: type, contentType: contentType, base64Encoded: base64Encoded });
      ok(hash);
    }),
    fetchValidationEvidence: op(function (sha256Hash, ok) {
      var e = load('PLATFORM', 'evidence_' + sha256Hash, null);
      if (!e) throw walletError(ERR.generic, 'No evidence stored for ' + sha256Hash);
      ok(e.base64Encoded);
    }),

    fetchValidateDsr: op(function (url, ok, fail) {
      host.http.request(url, 'GET', {}, {}, '', function () {}, function (e) {
        fail(walletError(ERR.network, 'Fetching ' + url + ' failed: ' + JSON.stringify(e), true));
      }, guard(fail, function (r) {
        if (!r || r.statusCode >= 400) throw walletError(ERR.dsr, 'Fetching ' + url + ' gave ' + (r && r.statusCode));
        var sr = JSON.parse(r.body), p = problem(sr);
        if (p) throw walletError(ERR.dsr, 'Invalid scope request: ' + p);
        ok(unresolved(sr));
      }));
    }),
    validateDsr: op(function (sr, ok) {
      var p = problem(sr);
      if (p) throw walletError(ERR.dsr, 'Invalid scope request: ' + p);
      ok({ status: 'valid' });
    }),
    findCredentialMatches: op(function (sr, ok) {
      var creds = credentials(), reqs = values(requests());
      var m = { fullMatching: [], partialMatching: [], revalidate: [], missing: [], pendingMatching: [], failedCredentialRequests: [], legacy: null };
      sr.payload.credentialItems.forEach(function (item) {
        var id = itemId(item);
        var cred = creds.filter(function (c) { return c.identifier === id; })[0];
        var req = reqs.filter(function (r) { return r.credentialItem === id && r.status !== 'failed'; })[0];
        var failed = reqs.filter(function (r) { return r.credentialItem === id && r.status === 'failed'; })[0];
        if (cred) m.fullMatching.push({ identifier: id, credential: cred, credentialItemRequest: { identifier: id, id: cred.id } });
        else if (req) m.pendingMatching.push({ identifier: id, idv: req.idv, credentialItemRequest: { identifier: id, id: req.id } });
        else m.missing.push({ identifier: id });
        if (failed && !cred) m.failedCredentialRequests.push({ identifier: id, idv: failed.idv, credentialItemRequest: { identifier: id, id: failed.id } });
      });
      m.requiresDataCollection = m.missing.length > 0;
      m.readableSummary = sr.payload.requesterInfo.app.name + ' requests ' + sr.payload.credentialItems.map(itemId).join(', ');
      ok(withJson(m));
    }),
    resolveMissingCredentials: op(function (sr, missing, ok) {
      // the wallet's own backend stands as the IDV of every resolved credential
      var ids = sr.payload.credentialItems.map(itemId), idv = configs().CW_BACKEND_ID;
      ok({
        body: {
          statusCode: 200, status: 'resolved', payload: sr.payload,
          missing: missing.map(function (id) {
            if (ids.indexOf(id) < 0) throw walletError(ERR.item, id + ' is not requested by the scope request');
            return {
              id: newId(), price: '0', idv: { id: idv, service: [{ id: idv + '#validation', type: 'ValidationService', serviceEndpoint: '' }] },
              credentialItem: { identifier: id }, scopeRequest: { id: sr.payload.id || '' }
            };
          })
        }
      });
    }),
    buildDsrResponse: op(function (eventType, sr, matches, ok) {
      var ch = sr.payload && sr.payload.channels;
      if (!ch || !ch.eventsURL) throw walletError(ERR.eventUrl, 'The scope request has no events URL');
      if (['CANCELLED', 'VERIFYING', 'COMPLETED'].indexOf(eventType) < 0) throw walletError(ERR.eventType, 'Unknown event ' + eventType);
      function statuses(list, status) { return list.map(function (x) { return { identifier: x.identifier, status: status }; }); }
      var requestStatus = statuses(matches.fullMatching, 'accepted').concat(statuses(matches.pendingMatching, 'pending'),
        statuses(matches.missing, 'missing'), statuses(matches.failedCredentialRequests, 'failed'));
      var verifiableData = eventType === 'COMPLETED' ? matches.fullMatching.map(function (x) { return { credential: x.credential }; }) : [];
      var headers = { 'Content-Type': 'application/json' };
      var out = [{ responseType: 'event', url: ch.eventsURL, method: 'POST', headers: headers,
        bodyStr: JSON.stringify({ eventType: eventType, payload: { requestStatus: requestStatus } }) }];
      if (ch.payloadURL) out.push({ responseType: 'payload', url: ch.payloadURL, method: 'POST', headers: headers,
        bodyStr: JSON.stringify({ requestStatus: requestStatus, verifiableData: verifiableData }) });
      ok({ httpRequests: out });
    }),
    constructHumanReadableForm: op(function (sr, type, ok) {
      ok(sr.payload.credentialItems.map(function (item) { return { key: itemId(item), values: JSON.stringify(item.constraints || {}) }; }));
    }),

    listCredentials: op(function (constraints, opts, ok) {
      var c = constraints ? JSON.parse(constraints) : {};
      ok(JSON.stringify(credentials().filter(function (vc) {
        return Object.keys(c).every(function (k) { return vc[k] instanceof Array ? vc[k].indexOf(c[k]) >= 0 : vc[k] === c[k]; });
      })));
    }),
    getCredentialById: op(function (id, ok) {
      var vc = credentials().filter(function (c) { return c.id === id; })[0];
      if (!vc) throw walletError(ERR.vc, 'No credential ' + id);
      ok(vc);
    }),
    saveCredential: op(function (vc, ok) { ok(storeCredential(vc)); }),
    removeCredential: op(function (id, ok) {
      var list = credentials(), left = list.filter(function (c) { return c.id !== id; });
      save('CREDENTIALS', 'credentials', left);
      ok(left.length < list.length);
    }),

    requestVerifiableCredential: op(function (resolved, opts, ok) {
      var service = resolved.idv.service && resolved.idv.service[0];
      ok(newRequest(resolved.credentialItem.identifier, resolved.idv.id, service && service.serviceEndpoint));
    }),
    requestVerifiableCredentialWithSteps: op(function (resolved, steps, opts, ok) {
      var service = resolved.idv.service && resolved.idv.service[0];
      var cr = newRequest(resolved.credentialItem.identifier, resolved.idv.id, service && service.serviceEndpoint);
      executeSteps(cr.processId, steps);
      ok(refreshed(cr.id));
    }),
    checkVerifiableCredentialRequestStatus: op(function (id, ok) { ok(refreshed(id)); }),
    getVerifiableCredentialRequestLocal: op(function (id, ok) { var cr = requests()[id]; ok(cr ? [cr] : []); }),
    listVerifiableCredentialRequestLocal: op(function (ok) { ok(values(requests())); }),
    removeCredentialRequestInfo: op(function (id, ok) {
      var rs = requests(), found = !!rs[id];
      delete rs[id];
      save('CREDENTIALS', 'requests', rs);
      ok(found);
    }),
    signAndRetrieveCredential: op(function (id, ok) {
      var cr = refreshed(id);
      if (cr.status !== 'issued') throw walletError(ERR.vcrState, 'Credential request ' + id + ' is ' + cr.status);
      var ucas = processes()[cr.processId].process.state.ucasList, claim = {};
      ucas.forEach(function (u) { u.value.forEach(function (v) { claim[v.name] = v.value; }); });
      ok(storeCredential({ id: cr.id, identifier: cr.credentialItem, issuer: cr.idv, issued: new Date().toISOString(),
        expiry: null, type: ['Credential', cr.credentialItem], version: '1', claim: claim }));
    }),

    getValidationProcessForCredential: op(function (credentialIdentifier, idvId, credentialRequestId, ok) {
      var cr = requests()[credentialRequestId], rec = cr && processes()[cr.processId];
      var processId = rec ? cr.processId : newRequest(credentialIdentifier, idvId, '').processId;
      ok(processes()[processId]);
    }),
    initializeInteractiveValidation: op(function (processId, ok) { ok(processRecord(processId)); }),
    getValidationProcess: op(function (processId, ok) { ok(processRecord(processId)); }),
    executeValidationStep: op(function (processId, step, ok) { ok(executeSteps(processId, [step])); }),
    executeValidationInBatch: op(function (processId, steps, ok) { ok(executeSteps(processId, steps)); }),

    getExternalServiceConfig: op(function (name, ok) {
      var c = configs();
      ok(name === 'ALL' ? JSON.stringify(c) : c[name] || '');
    }),

    // Answers to HttpInterface's callback-free request(unique, ...): this engine sends none
    httpProgress: function (unique, loaded, total) {},
    httpSuccess: function (unique, status, response) { if (host) host.log.warn('unexpected HTTP answer for ' + unique); },
    httpError: function (unique, status, error) { if (host) host.log.warn('unexpected HTTP error for ' + unique); }
  };
})();
