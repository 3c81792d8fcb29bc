/*
 * Stand-in bank (stub): the bank's web service cannot be had, so this small HTTP server on
 * 127.0.0.1 plays it for the app's BankService. JDK HttpServer + Gson; state seeded from a JSON data
 * file (stubs/bank-data.json) and changed by the calls.
 *
 * Protocol: POST a JSON object to <base>/<operation> (the last path segment names the operation).
 * The session token travels in the header "X-Session", a card-services token in "X-Card-Token".
 * Every answer is HTTP 200 with a JSON object: {"code":0,"data":...} on success,
 * {"code":N,"message":"..."} on refusal (codes: see the E_* constants).
 * One-time codes go out as SMS: the server logs them and keeps the last SMS per mobile (lastSms).
 *
 * main(port, dataFile) runs it; tests call start(0, dataFile) (0 = a free port) and stop().
 */
package com.ellevio.stubs.bank;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class BankServer {

	public static final int E_BAD_REQUEST = 1;
	public static final int E_UNKNOWN_OPERATION = 2;
	public static final int E_WRONG_PASSWORD = 101;
	public static final int E_WRONG_CODE = 102;
	public static final int E_SESSION = 103;
	public static final int E_CARD_SERVICE_TOKEN = 104;
	public static final int E_MOBILE = 105;
	public static final int E_UNKNOWN_DEPOSIT = 201;
	public static final int E_UNKNOWN_CARD = 202;
	public static final int E_UNKNOWN_IBAN = 203;
	public static final int E_SHORT_BALANCE = 204;
	public static final int E_WRONG_PIN = 205;
	public static final int E_WRONG_CVV2 = 206;
	public static final int E_WRONG_EXPIRE = 207;
	public static final int E_WRONG_TICKET = 208;
	public static final int E_MIN_AMOUNT = 209;
	public static final int E_MAX_AMOUNT = 210;
	public static final int E_CARD_BLOCKED = 211;
	public static final int E_BILL_MISMATCH = 301;
	public static final int E_BILL_PAID = 302;
	public static final int E_UNKNOWN_BILL = 303;
	public static final int E_UNKNOWN_LOAN = 401;
	public static final int E_UNKNOWN_CONTACT = 402;
	public static final int E_UNKNOWN_CHARITY = 403;
	public static final int E_UNKNOWN_CHEQUE = 404;
	public static final int E_UNKNOWN_ITEM = 405;

	private static BankServer running;

	private final Gson gson = new Gson();
	private final SecureRandom random = new SecureRandom();
	private final JsonObject state;
	private final Map<String, JsonObject> sessions = new HashMap<>();
	private final Map<String, String> cardTokens = new HashMap<>();
	private final Map<String, String[]> codes = new HashMap<>();
	private final Map<String, String> lastSms = new HashMap<>();
	private long sessionMillis;
	private long codeMillis;
	private int serial = 100000;
	private HttpServer http;

	static class Refusal extends RuntimeException {
		final int code;

		Refusal(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	public BankServer(String dataFile) throws IOException {
		try (Reader reader = Files.newBufferedReader(Paths.get(dataFile), StandardCharsets.UTF_8)) {
			state = JsonParser.parseReader(reader).getAsJsonObject();
		}
		JsonObject settings = state.getAsJsonObject("settings");
		sessionMillis = settings.get("sessionSeconds").getAsLong() * 1000;
		codeMillis = settings.get("codeSeconds").getAsLong() * 1000;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
		String data = args.length > 1 ? args[1] : "stubs/bank-data.json";
		BankServer server = start(port, data);
		System.out.println("bank listening on 127.0.0.1:" + server.port());
	}

	/** Starts a server on 127.0.0.1; port 0 takes a free port. */
	public static synchronized BankServer start(int port, String dataFile) throws IOException {
		BankServer server = new BankServer(dataFile);
		server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.http.createContext("/", server::handle);
		server.http.start();
		running = server;
		return server;
	}

	public static BankServer running() {
		return running;
	}

	public void stop() {
		http.stop(0);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** The bank's staff answer a comment, given its tracking code. */
	public synchronized void answerComment(String code, String reply) {
		findOrNull("comments", "code", code).addProperty("reply", reply);
	}

	/** The last SMS text the bank sent to this mobile, or null. */
	public synchronized String lastSms(String mobile) {
		return lastSms.get(mobile);
	}

	/** The balance the bank holds for a deposit (for tests: what a job moved). */
	public synchronized long balance(String number) {
		return Long.parseLong(str(find("deposits", "number", number, E_UNKNOWN_DEPOSIT), "balance"));
	}

	public synchronized void setSessionSeconds(long seconds) {
		sessionMillis = seconds * 1000;
	}

	public synchronized void setCodeSeconds(long seconds) {
		codeMillis = seconds * 1000;
	}

	private void handle(HttpExchange exchange) throws IOException {
		JsonObject answer = new JsonObject();
		try {
			String path = exchange.getRequestURI().getPath();
			String operation = path.substring(path.lastIndexOf('/') + 1);
			JsonObject request = JsonParser.parseString(read(exchange.getRequestBody())).getAsJsonObject();
			JsonElement data;
			synchronized (this) {
				data = dispatch(operation, request, exchange.getRequestHeaders().getFirst("X-Session"),
					exchange.getRequestHeaders().getFirst("X-Card-Token"));
			}
			answer.addProperty("code", 0);
			answer.add("data", data);
		} catch (Refusal r) {
			answer.addProperty("code", r.code);
			answer.addProperty("message", r.getMessage());
		} catch (RuntimeException e) {
			answer.addProperty("code", E_BAD_REQUEST);
			answer.addProperty("message", "bad request: " + e);
		}
		byte[] body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		int n;
		while ((n = in.read(chunk)) > 0) buffer.write(chunk, 0, n);
		String text = buffer.toString("UTF-8");
		return text.isEmpty() ? "{}" : text;
	}

	private JsonElement dispatch(String op, JsonObject q, String token, String cardToken) {
		switch (op) {
			// without a session
			case "login": return login(q);
			case "baseData": return baseData();
			case "branches": return state.getAsJsonArray("branches");
			case "cities": return state.getAsJsonArray("cities");
			case "atms": case "cashlesses": return near(op, q);
			case "publicService": return publicService();
			case "cardServiceRegister": return cardServiceRegister(q);
			case "cardServiceCode": return cardServiceCode(q);
			case "cardServiceToken": return cardServiceToken(q);
			case "comment": return comment(q);
			case "commentReply": return commentReply(q);
			case "chatSession": return chatSession();
			case "chatMessage": return chatMessage(q);
			case "chatRating": return new JsonObject();
			default:
		}
		if (op.startsWith("cs_")) {
			if (cardToken == null || !cardTokens.containsKey(cardToken))
				throw new Refusal(E_CARD_SERVICE_TOKEN, "card services are not activated");
			if (op.equals("cs_cardNumbers")) return cardNumbers(cardTokens.get(cardToken));
			return cardOperation(op.substring(3), q, null);
		}
		if (op.equals("ticket")) return sendTicket(session(token, true));
		if (op.equals("verifyTicket")) return verifyTicket(session(token, true), q);
		// the app sends its device's details while logging in, before the ticket
		if (op.equals("deviceInfo")) {
			customer(session(token, true)).add("device", q);
			return new JsonObject();
		}
		JsonObject session = session(token, false);
		JsonObject customer = customer(session);
		switch (op) {
			case "logout": sessions.remove(token); return new JsonObject();
			case "customer": { JsonObject answer = customer.deepCopy(); answer.remove("password"); return answer; }
			case "changeCredential": return changeCredential(customer, q);
			case "deposits": return page(filter("deposits", customer, "status", str(q, "status")), q);
			case "deposit": return ownDeposit(customer, str(q, "number"));
			case "openDeposit": return openDeposit(customer, q);
			case "depositTypes": return state.getAsJsonArray("depositTypes");
			case "transactions": return transactions(customer, q);
			case "summaries": return summaries(customer, q);
			case "cards": { JsonArray cards = new JsonArray(); for (JsonElement e : filter("cards", customer, null, null)) cards.add(cardAnswer(e.getAsJsonObject())); return page(cards, q); }
			case "changePin": return changePin(customer, q);
			case "verifyCard": return cardAnswer(card(q));
			case "blockCard": return blockCard(q);
			case "loans": return page(filter("loans", customer, "status", str(q, "status")), q);
			case "installments": return installments(loan(customer, str(q, "loanNumber")));
			case "chequeBooks": return page(chequeBooks(customer), q);
			case "chequePages": return chequePages(customer, str(q, "book"));
			case "currencies": return state.getAsJsonArray("currencies");
			case "recommendation": return recommendation(customer);
			case "limits": return limits(q);
			case "constraints": return state.get("transferConstraints");
			case "contacts": return filter("contacts", customer, null, null);
			case "saveContact": return saveContact(customer, q);
			case "deleteContact": return deleteContact(customer, q);
			case "saveContactDetail": return saveContactDetail(customer, q);
			case "deleteContactDetail": return deleteContactDetail(customer, q);
			case "ownerName": return ownerName(q);
			case "mobileOwner": return mobileOwner(q);
			case "charities": return charities(q);
			case "institutions": return institutions();
			case "payInstitution": return payInstitution(customer, q);
			case "autoTransfers": return filter("autoTransfers", customer, null, null);
			case "autoTransfer": return autoTransfer(customer, str(q, "serial"));
			case "createAutoTransfer": return createAutoTransfer(customer, q);
			case "cancelAutoTransfer": return cancelAutoTransfer(customer, q);
			case "mobileTransfer": return mobileTransfer(customer, q);
			case "transferReasons": return transferReasons(q);
			default: return cardOperation(op, q, customer);
		}
	}

	/** Money moving operations, open to a logged-in customer and to card services alike. */
	private JsonElement cardOperation(String op, JsonObject q, JsonObject customer) {
		switch (op) {
			case "transfer": return transfer(customer, q);
			case "billInquiry": return billInquiry(q);
			case "payBill": return payBill(customer, q);
			case "penaltyInquiry": return penaltyInquiry(q);
			case "charge": return charge(customer, q);
			case "charity": return charity(customer, q);
			case "payLoan": return payLoan(customer, q);
			case "loanOwner": return loanOwner(q);
			case "cardOwner": return ownerName(q);
			case "charities": return charities(q);
			case "blockCard": return blockCard(q);
			case "cardInquiry": return cardInquiry(q);
			case "dynamicPass": return dynamicPass(q);
			case "dataPackage": return dataPackage(q);
			case "dataPackages": return dataPackages(q);
			case "payTolls": return payTolls(customer, q);
			case "billInfo": return billInfo(q);
			case "phoneBill": return phoneBill(q);
			case "plateInquiry": return plateInquiry(q);
			case "paymentInquiry": return paymentInquiry(q);
			case "sayadRegister": return sayadRegister(customer, q);
			case "sayadTransfer": return sayadTransfer(q);
			case "sayadAccept": return sayadAccept(customer, q);
			case "rezvanDates": return rezvanDates(q);
			case "rezvanSuggestions": return rezvanSuggestions(q);
			case "rezvanDeposits": return rezvanDeposits(q);
			case "rezvanCalculator": return rezvanCalculator(q);
			case "sayadLogin": return sayadLogin(q);
			case "sayadInquiry": return sayadInquiry(q);
			default: throw new Refusal(E_UNKNOWN_OPERATION, "unknown operation " + op);
		}
	}

	// ---- sessions, codes, SMS ----

	private JsonObject session(String token, boolean pendingAllowed) {
		JsonObject session = token == null ? null : sessions.get(token);
		long now = System.currentTimeMillis();
		if (session == null || now - session.get("seen").getAsLong() > sessionMillis) {
			if (token != null) sessions.remove(token);
			throw new Refusal(E_SESSION, "session expired");
		}
		if (!pendingAllowed && session.get("pending").getAsBoolean())
			throw new Refusal(E_SESSION, "login not completed");
		session.addProperty("seen", now);
		return session;
	}

	private JsonObject customer(JsonObject session) {
		return find("customers", "customerNumber", str(session, "customer"), E_SESSION);
	}

	private void sms(String mobile, String text) {
		lastSms.put(mobile, text);
		System.err.println("[bank] SMS to " + mobile + ": " + text);
	}

	private String newCode(String key, String mobile, String what) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(key, new String[]{code, Long.toString(System.currentTimeMillis() + codeMillis)});
		sms(mobile, what + " code: " + code);
		return code;
	}

	private void checkCode(String key, String code, int error) {
		String[] stored = codes.get(key);
		if (stored == null || Long.parseLong(stored[1]) < System.currentTimeMillis()) {
			codes.remove(key);
			throw new Refusal(error, "code expired");
		}
		if (!stored[0].equals(code)) throw new Refusal(error, "wrong code");
		codes.remove(key);
	}

	private JsonElement login(JsonObject q) {
		JsonObject customer = findOrNull("customers", "username", str(q, "username"));
		if (customer == null || !str(customer, "password").equals(str(q, "password")))
			throw new Refusal(E_WRONG_PASSWORD, "wrong username or password");
		boolean needTicket = customer.get("ticketLogin").getAsBoolean() || q.has("otp") && q.get("otp").getAsBoolean();
		String token = UUID.randomUUID().toString();
		JsonObject session = new JsonObject();
		session.addProperty("customer", str(customer, "customerNumber"));
		session.addProperty("pending", needTicket);
		session.addProperty("seen", System.currentTimeMillis());
		sessions.put(token, session);
		JsonObject answer = customer.deepCopy();
		answer.remove("password");
		answer.remove("device");
		answer.addProperty("token", token);
		answer.addProperty("needTicket", needTicket);
		customer.addProperty("lastLogin", new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new java.util.Date()));
		return answer;
	}

	private JsonElement sendTicket(JsonObject session) {
		JsonObject customer = customer(session);
		newCode("ticket:" + str(customer, "customerNumber"), str(customer, "mobile"), "Ticket");
		JsonObject answer = new JsonObject();
		answer.addProperty("mobile", str(customer, "mobile"));
		return answer;
	}

	private JsonElement verifyTicket(JsonObject session, JsonObject q) {
		checkCode("ticket:" + str(session, "customer"), str(q, "code"), E_WRONG_CODE);
		session.addProperty("pending", false);
		return new JsonObject();
	}

	/**
	 * A ticket for a transfer from a deposit to another's: required from the ticket amount the limits
	 * answer carries, else checked when given. Transfers to one's own deposits and payments need none.
	 */
	private void checkTicket(JsonObject customer, JsonObject q, BigInteger amount, JsonObject dest) {
		if (customer == null || !str(q, "pan").isEmpty() || str(dest, "customer").equals(str(customer, "customerNumber"))) return;
		String ticket = str(q, "ticket");
		if (ticket.isEmpty() && amount.compareTo(new BigInteger(str(state.getAsJsonObject("settings"), "ticketAmount"))) < 0) return;
		checkCode("ticket:" + str(customer, "customerNumber"), ticket, E_WRONG_TICKET);
	}

	private JsonElement cardServiceRegister(JsonObject q) {
		String mobile = str(q, "mobile");
		// the activation code goes out by SMS: a mobile of no operator is one the bank cannot reach
		if (!mobile.matches("09\\d{9}") || operatorOf(mobile).isEmpty()) throw new Refusal(E_MOBILE, "unknown mobile");
		state.getAsJsonArray("cardServiceMobiles").add(mobile);
		return new JsonObject();
	}

	private JsonElement cardServiceCode(JsonObject q) {
		String mobile = str(q, "mobile");
		if (!state.getAsJsonArray("cardServiceMobiles").contains(new com.google.gson.JsonPrimitive(mobile)))
			throw new Refusal(E_MOBILE, "mobile not registered");
		newCode("cs:" + mobile, mobile, "Activation");
		return new JsonObject();
	}

	private JsonElement cardServiceToken(JsonObject q) {
		checkCode("cs:" + str(q, "mobile"), str(q, "code"), E_WRONG_CODE);
		String token = UUID.randomUUID().toString();
		cardTokens.put(token, str(q, "mobile"));
		JsonObject answer = new JsonObject();
		answer.addProperty("token", token);
		return answer;
	}

	private JsonElement changeCredential(JsonObject customer, JsonObject q) {
		String field = str(q, "type").equals("0") ? "username" : "password";
		if (!str(customer, field).equals(str(q, "current")))
			throw new Refusal(E_WRONG_PASSWORD, "wrong " + field);
		if (field.equals("username") && findOrNull("customers", "username", str(q, "changed")) != null)
			throw new Refusal(E_BAD_REQUEST, "username taken");
		customer.addProperty(field, str(q, "changed"));
		return new JsonObject();
	}

	// ---- lists ----

	private JsonArray filter(String table, JsonObject customer, String field, String value) {
		JsonArray result = new JsonArray();
		if (!state.has(table)) state.add(table, new JsonArray());
		for (JsonElement e : state.getAsJsonArray(table)) {
			JsonObject o = e.getAsJsonObject();
			if (!str(o, "customer").equals(str(customer, "customerNumber"))) continue;
			if (field != null && !value.isEmpty() && !str(o, field).equals(value)) continue;
			result.add(o);
		}
		return result;
	}

	private JsonObject page(JsonArray items, JsonObject q) {
		int offset = q.has("offset") ? q.get("offset").getAsInt() : 0;
		int limit = q.has("limit") ? q.get("limit").getAsInt() : items.size();
		JsonArray slice = new JsonArray();
		for (int i = Math.max(offset, 0); i < items.size() && slice.size() < limit; i++) slice.add(items.get(i));
		JsonObject answer = new JsonObject();
		answer.addProperty("total", items.size());
		answer.add("items", slice);
		return answer;
	}

	private JsonElement baseData() {
		JsonObject answer = new JsonObject();
		answer.add("currencies", state.get("currencies"));
		answer.add("operators", state.get("operators"));
		answer.add("limits", state.getAsJsonObject("settings").get("minAmounts"));
		return answer;
	}

	private JsonElement limits(JsonObject q) {
		JsonObject settings = state.getAsJsonObject("settings");
		JsonObject answer = new JsonObject();
		answer.add("min", settings.getAsJsonObject("minAmounts").get(str(q, "type")));
		answer.add("max", settings.getAsJsonObject("maxAmounts").get(str(q, "type")));
		answer.add("ticket", settings.get("ticketAmount"));
		return answer;
	}

	/**
	 * The deposit type the customer's idle money (on deposits that earn nothing) would best go to:
	 * the highest profit among the types they hold no open deposit of and whose minimum that money reaches.
	 */
	private JsonElement recommendation(JsonObject customer) {
		BigInteger idle = BigInteger.ZERO;
		java.util.Set<String> held = new java.util.HashSet<>();
		for (JsonElement e : filter("deposits", customer, "status", "OPEN")) {
			held.add(str(e.getAsJsonObject(), "type"));
			if (new java.math.BigDecimal(str(findOrNull("depositTypes", "code", str(e.getAsJsonObject(), "type")), "profit")).signum() == 0)
				idle = idle.add(new BigInteger(str(e.getAsJsonObject(), "balance")));
		}
		JsonObject best = null;
		for (JsonElement e : state.getAsJsonArray("depositTypes")) {
			JsonObject type = e.getAsJsonObject();
			if (held.contains(str(type, "code")) || idle.compareTo(new BigInteger(str(type, "minimumAmount"))) < 0) continue;
			if (best == null || new java.math.BigDecimal(str(type, "profit")).compareTo(new java.math.BigDecimal(str(best, "profit"))) > 0) best = type;
		}
		JsonObject answer = new JsonObject();
		if (best == null) return answer;
		answer.addProperty("code", str(best, "code"));
		answer.addProperty("desc", str(best, "title"));
		answer.addProperty("amount", str(best, "minimumAmount"));
		answer.addProperty("deposit", "1");
		answer.addProperty("withdraw", "1");
		return answer;
	}

	private JsonObject ownDeposit(JsonObject customer, String number) {
		JsonObject deposit = find("deposits", "number", dashed(number), E_UNKNOWN_DEPOSIT);
		if (!str(deposit, "customer").equals(str(customer, "customerNumber")))
			throw new Refusal(E_UNKNOWN_DEPOSIT, "not your deposit");
		return deposit;
	}

	private JsonElement openDeposit(JsonObject customer, JsonObject q) {
		JsonObject source = ownDeposit(customer, str(q, "source"));
		BigInteger amount = amount(q);
		checkOpening(q, amount);
		debit(source, amount, "open deposit");
		JsonObject deposit = new JsonObject();
		// branch, the type's group, the owner's national code (8 digits) and his deposit's serial, as the app's fields take them
		deposit.addProperty("number", String.format("%s-%s-%08d-%03d", str(q, "branch"), str(find("depositTypes", "code", str(q, "type"), E_UNKNOWN_ITEM), "group"),
			Long.parseLong(str(customer, "nationalCode")) % 100000000, filter("deposits", customer, null, null).size() + 1));
		deposit.addProperty("customer", str(customer, "customerNumber"));
		deposit.addProperty("owner", str(customer, "name"));
		deposit.addProperty("balance", "0");
		deposit.addProperty("type", str(q, "type"));
		deposit.addProperty("groupName", str(q, "type"));
		deposit.addProperty("status", "OPEN");
		deposit.addProperty("currency", q.has("currency") ? str(q, "currency") : "IRR");
		deposit.addProperty("openningBranch", str(q, "branch"));
		deposit.addProperty("openningDate", today());
		deposit.addProperty("iban", iban(str(deposit, "number")));
		state.getAsJsonArray("deposits").add(deposit);
		credit(deposit, amount, "open deposit");
		return deposit;
	}

	private JsonElement transactions(JsonObject customer, JsonObject q) {
		JsonObject deposit = ownDeposit(customer, str(q, "number"));
		String from = bankDate(str(q, "from")), to = bankDate(str(q, "to"));
		JsonArray result = new JsonArray();
		if (!deposit.has("transactions")) return result;
		for (JsonElement e : deposit.getAsJsonArray("transactions")) {
			String date = str(e.getAsJsonObject(), "date");
			if (!from.isEmpty() && date.compareTo(from) < 0) continue;
			if (!to.isEmpty() && date.compareTo(to) > 0) continue;
			result.add(e);
		}
		return result;
	}

	private JsonElement summaries(JsonObject customer, JsonObject q) {
		JsonObject deposit = ownDeposit(customer, str(q, "number"));
		Map<String, JsonObject> days = new java.util.TreeMap<>();
		for (JsonElement e : transactions(customer, q).getAsJsonArray()) {
			JsonObject t = e.getAsJsonObject();
			JsonObject day = days.get(str(t, "date"));
			if (day == null) {
				day = new JsonObject();
				day.addProperty("deposit_number", str(deposit, "number"));
				// a summary's day is written yyyy-MM-dd, as DepositSummaryRoom holds it
				day.addProperty("date", str(t, "date").replace('/', '-'));
				day.addProperty("variz_amount", "0");
				day.addProperty("variz_count", "0");
				day.addProperty("bardasht_amount", "0");
				day.addProperty("bardasht_count", "0");
				days.put(str(t, "date"), day);
			}
			String kind = new BigInteger(str(t, "amount")).signum() < 0 ? "bardasht" : "variz";
			day.addProperty(kind + "_amount", new BigInteger(str(day, kind + "_amount")).add(new BigInteger(str(t, "amount")).abs()).toString());
			day.addProperty(kind + "_count", Integer.toString(Integer.parseInt(str(day, kind + "_count")) + 1));
			day.addProperty("balance", str(t, "remainderBalance"));
		}
		JsonArray result = new JsonArray();
		for (JsonObject day : days.values()) result.add(day);
		return result;
	}

	private JsonObject loan(JsonObject customer, String number) {
		JsonObject loan = find("loans", "loanNumber", dashed(number), E_UNKNOWN_LOAN);
		if (customer != null && !str(loan, "customer").equals(str(customer, "customerNumber")))
			throw new Refusal(E_UNKNOWN_LOAN, "not your loan");
		return loan;
	}

	/** Late installments pay a penalty of this percent a year on what is unpaid, for each day past the due date. */
	private static final int LATE_PERCENT_A_YEAR = 6;

	/** A loan's installments as the bank reports them today: what is unpaid, the status, the days late and the penalty. */
	private JsonArray installments(JsonObject loan) {
		JsonArray result = new JsonArray();
		for (JsonElement e : loan.getAsJsonArray("installments")) {
			JsonObject inst = e.getAsJsonObject().deepCopy();
			BigInteger unpaid = new BigInteger(str(inst, "amount")).subtract(new BigInteger(str(inst, "paid_amount")));
			long late = java.time.temporal.ChronoUnit.DAYS.between(gregorian(str(inst, "pay_date")), java.time.LocalDate.now());
			if (unpaid.signum() == 0) late = 0;
			inst.addProperty("unpaid_amount", unpaid.toString());
			inst.addProperty("pay_status", unpaid.signum() == 0 ? "PAID" : late > 0 ? "NOT_PAID_AFTER_MATURITY" : "NOT_PAID_BEFORE_MATURITY");
			inst.addProperty("delay_day", Long.toString(Math.max(late, 0)));
			inst.addProperty("penalty", unpaid.multiply(BigInteger.valueOf(Math.max(late, 0) * LATE_PERCENT_A_YEAR)).divide(BigInteger.valueOf(36500)).toString());
			result.add(inst);
		}
		return result;
	}

	private JsonArray chequeBooks(JsonObject customer) {
		JsonArray result = new JsonArray();
		for (JsonElement e : state.getAsJsonArray("chequeBooks")) {
			JsonObject book = e.getAsJsonObject().deepCopy();
			JsonObject deposit = find("deposits", "number", str(book, "deposit"), E_UNKNOWN_DEPOSIT);
			if (!str(deposit, "customer").equals(str(customer, "customerNumber"))) continue;
			int pages = book.getAsJsonArray("pages").size(), passed = book.getAsJsonArray("passed").size(),
				rejected = book.getAsJsonArray("rejected").size(), blocked = book.getAsJsonArray("blocked").size();
			book.addProperty("page_count", Integer.toString(pages));
			book.addProperty("pass_cheque", Integer.toString(passed));
			book.addProperty("reject_cheque", Integer.toString(rejected));
			book.addProperty("permanent_blocked", Integer.toString(blocked));
			book.addProperty("temporary_block", "0");
			book.addProperty("partial_cash", "0");
			book.addProperty("unused", Integer.toString(pages - passed - rejected - blocked));
			book.addProperty("deposite_number", str(book, "deposit"));
			result.add(book);
		}
		return result;
	}

	private JsonElement chequePages(JsonObject customer, String number) {
		for (JsonElement e : chequeBooks(customer)) {
			JsonObject book = e.getAsJsonObject();
			if (!str(book, "number").equals(number)) continue;
			JsonArray result = new JsonArray();
			for (JsonElement p : book.getAsJsonArray("pages")) {
				JsonObject page = new JsonObject();
				page.addProperty("number", p.getAsString());
				page.addProperty("serial", number);
				page.addProperty("status", book.getAsJsonArray("passed").contains(p) ? "CASH"
					: book.getAsJsonArray("rejected").contains(p) ? "REJECT"
					: book.getAsJsonArray("blocked").contains(p) ? "HOLD" : "USED");
				result.add(page);
			}
			return result;
		}
		throw new Refusal(E_UNKNOWN_CHEQUE, "unknown cheque book");
	}

	// ---- contacts, comments, chat ----

	private JsonElement saveContact(JsonObject customer, JsonObject q) {
		JsonObject contact = str(q, "uid").isEmpty() ? null : contact(customer, str(q, "uid"));
		if (contact == null) {
			contact = new JsonObject();
			contact.addProperty("uid", "c" + (++serial));
			contact.addProperty("customer", str(customer, "customerNumber"));
			contact.add("details", new JsonArray());
			state.getAsJsonArray("contacts").add(contact);
		}
		for (String f : new String[]{"name", "family", "phone", "email"}) contact.addProperty(f, str(q, f));
		return contact;
	}

	private JsonObject contact(JsonObject customer, String uid) {
		for (JsonElement e : filter("contacts", customer, null, null))
			if (str(e.getAsJsonObject(), "uid").equals(uid)) return e.getAsJsonObject();
		throw new Refusal(E_UNKNOWN_CONTACT, "unknown contact");
	}

	private JsonElement deleteContact(JsonObject customer, JsonObject q) {
		state.getAsJsonArray("contacts").remove(contact(customer, str(q, "uid")));
		return new JsonObject();
	}

	private JsonElement saveContactDetail(JsonObject customer, JsonObject q) {
		JsonArray details = contact(customer, str(q, "contactId")).getAsJsonArray("details");
		JsonObject detail = null;
		for (JsonElement e : details) if (str(e.getAsJsonObject(), "uid").equals(str(q, "uid"))) detail = e.getAsJsonObject();
		if (detail == null) {
			detail = new JsonObject();
			detail.addProperty("uid", "d" + (++serial));
			details.add(detail);
		}
		for (String f : new String[]{"type", "value", "title", "description"}) detail.addProperty(f, str(q, f));
		// the app sends a card-services card (its CARDSERVICE_CARD favorite) as such: among a contact's details it is a card
		if (str(detail, "type").equals("CARDSERVICE_CARD")) detail.addProperty("type", "CARD");
		return detail;
	}

	private JsonElement deleteContactDetail(JsonObject customer, JsonObject q) {
		JsonArray details = contact(customer, str(q, "contactId")).getAsJsonArray("details");
		for (int i = 0; i < details.size(); i++)
			if (str(details.get(i).getAsJsonObject(), "uid").equals(str(q, "uid"))) {
				details.remove(i);
				return new JsonObject();
			}
		throw new Refusal(E_UNKNOWN_CONTACT, "unknown contact detail");
	}

	private JsonElement comment(JsonObject q) {
		if (str(q, "desc").trim().isEmpty()) throw new Refusal(E_BAD_REQUEST, "empty comment");
		if (!state.has("comments")) state.add("comments", new JsonArray());
		JsonObject comment = q.deepCopy();
		comment.addProperty("code", Integer.toString(++serial));
		state.getAsJsonArray("comments").add(comment);
		return comment;
	}

	/** The bank's reply to a comment, found by the sender's mobile and its tracking code (none yet: no reply). */
	private JsonElement commentReply(JsonObject q) {
		JsonObject comment = find("comments", "code", str(q, "code"), E_UNKNOWN_ITEM);
		if (!str(comment, "mobile").equals(str(q, "mobile"))) throw new Refusal(E_UNKNOWN_ITEM, "unknown comment");
		return comment;
	}

	/** The name the bank gives its public (card) service, from its settings. */
	private JsonElement publicService() {
		JsonObject answer = new JsonObject();
		answer.addProperty("name", str(state.getAsJsonObject("settings"), "publicService"));
		return answer;
	}

	private JsonElement chatSession() {
		JsonObject answer = new JsonObject();
		answer.addProperty("session", UUID.randomUUID().toString());
		return answer;
	}

	/** The chat-bot answers from the bank's own data: branches, rates, or a pointer to a screen. */
	private JsonElement chatMessage(JsonObject q) {
		String text = str(q, "text").toLowerCase();
		StringBuilder reply = new StringBuilder();
		for (JsonElement e : state.getAsJsonArray("currencies"))
			if (text.contains(str(e.getAsJsonObject(), "code").toLowerCase()))
				reply.append(str(e.getAsJsonObject(), "code")).append(": ").append(str(e.getAsJsonObject(), "sell")).append('\n');
		for (JsonElement e : state.getAsJsonArray("branches"))
			if (text.contains(str(e.getAsJsonObject(), "name").toLowerCase()))
				reply.append(str(e.getAsJsonObject(), "name")).append(": ").append(str(e.getAsJsonObject(), "address")).append('\n');
		// the screen reads {"body":{"msg":[{"data":...}]}}
		JsonObject message = new JsonObject();
		message.addProperty("data", reply.length() > 0 ? reply.toString().trim() : "Please ask about a branch or a currency rate.");
		JsonArray msg = new JsonArray();
		msg.add(message);
		JsonObject body = new JsonObject();
		body.add("msg", msg);
		JsonObject answer = new JsonObject();
		answer.add("body", body);
		return answer;
	}

	/** The ATMs or cashless points within 50 km of the place asked (latitude, longitude), nearest first. */
	private JsonElement near(String table, JsonObject q) {
		double latitude = Double.parseDouble(str(q, "latitude")), longitude = Double.parseDouble(str(q, "longitude"));
		java.util.List<JsonObject> found = new java.util.ArrayList<>();
		for (JsonElement e : state.getAsJsonArray(table))
			if (km(e.getAsJsonObject(), latitude, longitude) <= 50) found.add(e.getAsJsonObject());
		found.sort(java.util.Comparator.comparingDouble(point -> km(point, latitude, longitude)));
		JsonArray answer = new JsonArray();
		found.forEach(answer::add);
		return answer;
	}

	/** The great-circle distance in km from a point of the bank's data to the place. */
	private static double km(JsonObject point, double latitude, double longitude) {
		double dLat = Math.toRadians(point.get("latitude").getAsDouble() - latitude);
		double dLon = Math.toRadians(point.get("longitude").getAsDouble() - longitude);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(latitude))
			* Math.cos(Math.toRadians(point.get("latitude").getAsDouble())) * Math.pow(Math.sin(dLon / 2), 2);
		return 6371 * 2 * Math.asin(Math.sqrt(a));
	}

	// ---- money ----

	private static BigInteger amount(JsonObject q) {
		try {
			BigInteger amount = new BigInteger(str(q, "amount").replace(",", ""));
			if (amount.signum() <= 0) throw new Refusal(E_MIN_AMOUNT, "amount must be positive");
			return amount;
		} catch (NumberFormatException e) {
			throw new Refusal(E_BAD_REQUEST, "bad amount");
		}
	}

	private void checkMin(String type, BigInteger amount) {
		JsonObject settings = state.getAsJsonObject("settings");
		if (amount.compareTo(new BigInteger(str(settings.getAsJsonObject("minAmounts"), type))) < 0)
			throw new Refusal(E_MIN_AMOUNT, "amount under the minimum");
		JsonObject max = settings.getAsJsonObject("maxAmounts");
		if (max.has(type) && amount.compareTo(new BigInteger(str(max, type))) > 0)
			throw new Refusal(E_MAX_AMOUNT, "amount over the limit");
	}

	/** Today in the bank's calendar: Jalali "yyyy/MM/dd", as the app shows it. */
	private static String today() {
		return jalali(java.time.LocalDate.now());
	}

	/** A Gregorian day as a Jalali "yyyy/MM/dd" (the 33-year cycle arithmetic, from 1 Farvardin 1 = 622-03-22 Julian). */
	static String jalali(java.time.LocalDate day) {
		int gy = day.getYear(), gm = day.getMonthValue(), gd = day.getDayOfMonth();
		int[] before = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
		int gy2 = gm > 2 ? gy + 1 : gy;
		long days = 355666 + 365L * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + gd + before[gm - 1];
		long jy = -1595 + 33 * (days / 12053);
		days %= 12053;
		jy += 4 * (days / 1461);
		days %= 1461;
		if (days > 365) {
			jy += (days - 1) / 365;
			days = (days - 1) % 365;
		}
		long jm = days < 186 ? 1 + days / 31 : 7 + (days - 186) / 30;
		long jd = days < 186 ? 1 + days % 31 : 1 + (days - 186) % 30;
		return String.format("%04d/%02d/%02d", jy, jm, jd);
	}

	/** A Jalali "yyyy/MM/dd" (or "yyyy-MM-dd") as a Gregorian day: the inverse of jalali. */
	static java.time.LocalDate gregorian(String date) {
		String[] p = date.split("[-/]");
		int m = Integer.parseInt(p[1]), d = Integer.parseInt(p[2].split("T")[0]);
		String wanted = String.format("%04d/%02d/%02d", Integer.parseInt(p[0]), m, d);
		java.time.LocalDate day = java.time.LocalDate.of(Integer.parseInt(p[0]) + 621, 3, 21).plusDays(m <= 6 ? (m - 1) * 31 + d - 1 : 186 + (m - 7) * 30 + d - 1);
		while (jalali(day).compareTo(wanted) > 0) day = day.minusDays(1);
		while (jalali(day).compareTo(wanted) < 0) day = day.plusDays(1);
		return day;
	}

	/** A date the app sends, Gregorian "yyyy-MM-dd" or "yyyy-MM-ddTHH:mm:ss", as the bank's Jalali "yyyy/MM/dd"; "" stays. */
	static String bankDate(String date) {
		if (date.isEmpty() || date.contains("/")) return date;
		return jalali(java.time.LocalDate.parse(date.substring(0, 10)));
	}

	private void post(JsonObject deposit, BigInteger signed, String description) {
		BigInteger balance = new BigInteger(str(deposit, "balance")).add(signed);
		deposit.addProperty("balance", balance.toString());
		deposit.addProperty("availableBalance", balance.toString());
		if (!deposit.has("transactions")) deposit.add("transactions", new JsonArray());
		JsonObject t = new JsonObject();
		t.addProperty("id", Integer.toString(++serial));
		t.addProperty("date", today());
		t.addProperty("time", new java.text.SimpleDateFormat("HH:mm:ss").format(new java.util.Date()));
		t.addProperty("amount", signed.toString());
		t.addProperty("remainderBalance", balance.toString());
		t.addProperty("description", description);
		deposit.getAsJsonArray("transactions").add(t);
	}

	private void debit(JsonObject deposit, BigInteger amount, String description) {
		if (!"OPEN".equals(str(deposit, "status"))) throw new Refusal(E_UNKNOWN_DEPOSIT, "deposit is not open");
		if (new BigInteger(str(deposit, "balance")).compareTo(amount) < 0)
			throw new Refusal(E_SHORT_BALANCE, "short balance");
		post(deposit, amount.negate(), description);
	}

	private void credit(JsonObject deposit, BigInteger amount, String description) {
		post(deposit, amount, description);
	}

	/** The card, after checking PIN, CVV2 and expiry as given. */
	private JsonObject card(JsonObject q) {
		JsonObject card = find("cards", "pan", str(q, "pan"), E_UNKNOWN_CARD);
		if (!"OK".equals(str(card, "status"))) throw new Refusal(E_CARD_BLOCKED, "card is blocked");
		checkPin(card, str(q, "pin"));
		if (!str(card, "cvv2").equals(str(q, "cvv2"))) throw new Refusal(E_WRONG_CVV2, "wrong CVV2");
		if (!str(card, "expireDate").equals(str(q, "expire").replace("/", ""))) throw new Refusal(E_WRONG_EXPIRE, "wrong expiry date");
		return card;
	}

	/** The card's PIN, or a dynamic password the bank sent for it that has not expired. */
	private void checkPin(JsonObject card, String pin) {
		if (str(card, "pin").equals(pin)) return;
		String[] dynamic = codes.get("dyn:" + str(card, "pan"));
		if (dynamic != null && Long.parseLong(dynamic[1]) >= System.currentTimeMillis() && dynamic[0].equals(pin)) return;
		throw new Refusal(E_WRONG_PIN, "wrong PIN");
	}

	/** A card as the bank shows it: without its PIN and CVV2, with its deposit's balances. */
	private JsonObject cardAnswer(JsonObject card) {
		JsonObject answer = card.deepCopy();
		answer.remove("pin");
		answer.remove("cvv2");
		JsonObject deposit = find("deposits", "number", str(card, "deposit"), E_UNKNOWN_DEPOSIT);
		answer.addProperty("balance", str(deposit, "balance"));
		answer.addProperty("availableBalance", str(deposit, "availableBalance"));
		return answer;
	}

	/** Sends a dynamic password for the card by SMS to its owner's mobile. */
	private JsonElement dynamicPass(JsonObject q) {
		JsonObject card = find("cards", "pan", str(q, "pan"), E_UNKNOWN_CARD);
		if (!"OK".equals(str(card, "status"))) throw new Refusal(E_CARD_BLOCKED, "card is blocked");
		JsonObject owner = find("customers", "customerNumber", str(card, "customer"), E_UNKNOWN_CARD);
		newCode("dyn:" + str(card, "pan"), str(owner, "mobile"), "Dynamic password");
		return new JsonObject();
	}

	/** Source of a payment: the customer's own deposit ("source"), or a card ("pan" + PIN, CVV2, expiry). */
	private JsonObject source(JsonObject customer, JsonObject q) {
		if (!str(q, "pan").isEmpty()) {
			return find("deposits", "number", str(card(q), "deposit"), E_UNKNOWN_DEPOSIT);
		}
		if (customer == null) throw new Refusal(E_SESSION, "session expired");
		return ownDeposit(customer, str(q, "source"));
	}

	/** Destination: a deposit number, a card number or an IBAN. */
	private JsonObject destination(String dest) {
		dest = dest.replace(" ", "");
		if (dest.startsWith("IR")) {
			JsonObject d = findOrNull("deposits", "iban", dest);
			if (d == null) d = findOrNull("otherBankAccounts", "iban", dest);
			if (d == null) throw new Refusal(E_UNKNOWN_IBAN, "unknown IBAN");
			return d;
		}
		if (dest.matches("\\d{16}")) return find("deposits", "number", str(find("cards", "pan", dest, E_UNKNOWN_CARD), "deposit"), E_UNKNOWN_DEPOSIT);
		JsonObject d = find("deposits", "number", dashed(dest), E_UNKNOWN_DEPOSIT);
		if (!"OPEN".equals(str(d, "status"))) throw new Refusal(E_UNKNOWN_DEPOSIT, "deposit is not open");
		return d;
	}

	private JsonObject receipt(JsonObject source, String owner) {
		return receipt(source, owner, "", null);
	}

	private JsonObject receipt(JsonObject source, String owner, String dest, BigInteger amount) {
		JsonObject answer = new JsonObject();
		answer.addProperty("receipt", Integer.toString(++serial));
		answer.addProperty("dest", dest);
		if (amount != null) answer.addProperty("amount", amount.toString());
		answer.addProperty("time", new java.text.SimpleDateFormat("HH:mm:ss").format(new java.util.Date()));
		answer.addProperty("balance", str(source, "balance"));
		answer.addProperty("source", str(source, "number"));
		answer.addProperty("owner", owner);
		answer.addProperty("date", today());
		return answer;
	}

	private JsonElement transfer(JsonObject customer, JsonObject q) {
		BigInteger amount = amount(q);
		String type = q.has("type") ? str(q, "type") : "NormalTransfer";
		checkMin(type, amount);
		String destNumber = str(q, "dest");
		if (!str(q, "mobile").isEmpty()) {
			find("customers", "mobile", str(q, "mobile"), E_MOBILE);
			JsonObject registered = findOrNull("mobileTransfers", "mobile", str(q, "mobile"));
			if (registered == null || str(registered, "deposit").equals("-"))
				throw new Refusal(E_UNKNOWN_DEPOSIT, "no deposit for this mobile");
			destNumber = str(registered, "deposit");
		}
		JsonObject dest = destination(destNumber);
		JsonObject source = source(customer, q);
		if (source == dest) throw new Refusal(E_UNKNOWN_DEPOSIT, "source and destination are the same");
		checkTicket(customer, q, amount, dest);
		debit(source, amount, "transfer to " + str(dest, "number"));
		credit(dest, amount, "transfer from " + str(source, "number"));
		return receipt(source, str(dest, "owner"), str(q, "mobile").isEmpty() ? str(q, "dest") : str(q, "mobile"), amount);
	}

	/** Checks the card and names the destination's owner (card, deposit, IBAN or mobile), moving nothing. */
	private JsonElement cardInquiry(JsonObject q) {
		card(q);
		if (!str(q, "mobile").isEmpty()) return mobileOwner(q);
		JsonObject number = new JsonObject();
		number.addProperty("number", str(q, "dest"));
		return ownerName(number);
	}

	/** The cards of the customer whose mobile activated card services. */
	private JsonElement cardNumbers(String mobile) {
		JsonArray pans = new JsonArray();
		JsonObject customer = findOrNull("customers", "mobile", mobile);
		if (customer != null) for (JsonElement e : filter("cards", customer, null, null)) pans.add(str(e.getAsJsonObject(), "pan"));
		JsonObject numbers = new JsonObject();
		numbers.add("cardNumber", pans);
		JsonArray list = new JsonArray();
		list.add(numbers);
		JsonObject bean = new JsonObject();
		bean.add("pubSrvCardNumberRes", list);
		JsonArray answer = new JsonArray();
		answer.add(bean);
		return answer;
	}

	private JsonElement transferReasons(JsonObject q) {
		JsonArray result = new JsonArray();
		for (JsonElement e : state.getAsJsonArray("transferReasons"))
			if (str(e.getAsJsonObject(), "types").contains(str(q, "type"))) result.add(e);
		return result;
	}

	/** A bill or a fine, by its bill id. */
	private JsonObject bill(JsonObject q) {
		JsonObject bill = findOrNull("bills", "billId", str(q, "billId"));
		if (bill == null) bill = findOrNull("penalties", "billId", str(q, "billId"));
		if (bill == null) throw new Refusal(E_UNKNOWN_BILL, "unknown bill");
		return bill;
	}

	private JsonElement billInquiry(JsonObject q) {
		JsonArray found = new JsonArray();
		for (String table : new String[]{"bills", "penalties"})
			for (JsonElement e : state.getAsJsonArray(table)) {
				JsonObject b = e.getAsJsonObject();
				if (str(b, "billId").equals(str(q, "billId")) || !str(q, "plate").isEmpty() && str(b, "plate").equals(str(q, "plate")))
					if (!b.get("paid").getAsBoolean()) found.add(b);
			}
		if (found.size() == 0 && str(q, "plate").isEmpty()) throw new Refusal(E_UNKNOWN_BILL, "unknown bill");
		return found;
	}

	private JsonElement penaltyInquiry(JsonObject q) {
		return billInquiry(q);
	}

	private JsonElement payBill(JsonObject customer, JsonObject q) {
		JsonObject bill = bill(q);
		// a pay id is a number: a scanned barcode gives it zero-padded
		if (!str(bill, "payId").replaceFirst("^0+", "").equals(str(q, "payId").replaceFirst("^0+", "")))
			throw new Refusal(E_BILL_MISMATCH, "bill id and payment id do not match");
		if (bill.get("paid").getAsBoolean()) throw new Refusal(E_BILL_PAID, "bill already paid");
		BigInteger amount = new BigInteger(str(bill, "amount"));
		JsonObject source = source(customer, q);
		debit(source, amount, "bill " + str(bill, "billId"));
		bill.addProperty("paid", true);
		JsonObject answer = receipt(source, str(bill, "type"), str(bill, "billId"), amount);
		recordPayment(bill, answer);
		return answer;
	}

	private void recordPayment(JsonObject bill, JsonObject receipt) {
		JsonObject payment = new JsonObject();
		payment.addProperty("billId", str(bill, "billId"));
		payment.addProperty("receipt", str(receipt, "receipt"));
		payment.addProperty("amount", str(bill, "amount"));
		payment.addProperty("date", str(receipt, "date"));
		payment.addProperty("millis", Long.toString(System.currentTimeMillis()));
		state.getAsJsonArray("payments").add(payment);
	}

	/** Pays the given tolls of a plate together; their sum must be the total the app showed. */
	private JsonElement payTolls(JsonObject customer, JsonObject q) {
		java.util.List<JsonObject> tolls = new java.util.ArrayList<>();
		BigInteger sum = BigInteger.ZERO;
		for (String id : str(q, "billIds").split("\\|")) {
			JsonObject toll = findOrNull("penalties", "billId", id.trim());
			if (toll == null || !str(toll, "plate").equals(str(q, "plate"))) throw new Refusal(E_UNKNOWN_BILL, "unknown toll " + id);
			if (toll.get("paid").getAsBoolean()) throw new Refusal(E_BILL_PAID, "toll already paid");
			tolls.add(toll);
			sum = sum.add(new BigInteger(str(toll, "amount")));
		}
		if (!sum.toString().equals(str(q, "totalAmount"))) throw new Refusal(E_BILL_MISMATCH, "the total does not match the tolls");
		JsonObject source = source(customer, q);
		debit(source, sum, "tolls " + str(q, "plate"));
		JsonObject answer = receipt(source, str(q, "plate"), str(q, "billIds"), sum);
		for (JsonObject toll : tolls) {
			toll.addProperty("paid", true);
			recordPayment(toll, answer);
		}
		return answer;
	}

	/** A utility bill as its company reports it: the amount due is 0 once paid. */
	private JsonElement billInfo(JsonObject q) {
		JsonObject bill = findOrNull("bills", "billId", str(q, "billId"));
		if (bill == null || !str(q, "type").isEmpty() && !str(bill, "type").equals(str(q, "type")))
			throw new Refusal(E_UNKNOWN_BILL, "unknown bill");
		JsonObject answer = bill.deepCopy();
		answer.addProperty("bill_id", str(bill, "billId"));
		answer.addProperty("pay_id", str(bill, "payId"));
		answer.addProperty("amount", bill.get("paid").getAsBoolean() ? "0" : str(bill, "amount"));
		return answer;
	}

	/**
	 * The mid-term or final-term bill of a landline (bills of type PHONE, by phone and term): the
	 * unpaid one if any, its amount 0 once paid. It is paid as any bill (payBill).
	 */
	private JsonElement phoneBill(JsonObject q) {
		String phone = str(q, "phone").trim().replaceFirst("^0", "");
		String term = q.has("midterm") && q.get("midterm").getAsBoolean() ? "MIDTERM" : "FINAL";
		JsonObject bill = null;
		for (JsonElement e : state.getAsJsonArray("bills")) {
			JsonObject b = e.getAsJsonObject();
			if (!phone.isEmpty() && str(b, "phone").replaceFirst("^0", "").equals(phone) && str(b, "term").equals(term)
				&& (bill == null || !b.get("paid").getAsBoolean())) bill = b;
		}
		if (bill == null) throw new Refusal(E_UNKNOWN_BILL, "no bill of this phone for this term");
		JsonObject answer = new JsonObject();
		answer.addProperty("phone", str(bill, "phone"));
		answer.addProperty("term", term);
		answer.addProperty("billId", str(bill, "billId"));
		answer.addProperty("payId", str(bill, "payId"));
		answer.addProperty("amount", bill.get("paid").getAsBoolean() ? "0" : str(bill, "amount"));
		return answer;
	}

	/** The unpaid fines and tolls of a plate and their sum. */
	private JsonElement plateInquiry(JsonObject q) {
		// the app's fine inquiries send the barcode of the vehicle's card, the toll inquiry its plate
		JsonObject vehicle = findOrNull("vehicles", "barcode", str(q, "plate"));
		String plate = vehicle == null ? str(q, "plate") : str(vehicle, "plate");
		JsonArray fines = new JsonArray();
		BigInteger sum = BigInteger.ZERO;
		for (JsonElement e : state.getAsJsonArray("penalties")) {
			JsonObject p = e.getAsJsonObject();
			if (!str(p, "plate").equals(plate) || p.get("paid").getAsBoolean()) continue;
			JsonObject fine = p.deepCopy();
			fine.addProperty("bill_id", str(p, "billId"));
			fine.addProperty("pay_id", str(p, "payId"));
			fines.add(fine);
			sum = sum.add(new BigInteger(str(p, "amount")));
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("plate_number", plate);
		answer.addProperty("amount", sum);
		answer.add("fine_list", fines);
		return answer;
	}

	/** The payment of the bill under this receipt number, its time in epoch milliseconds; refused when there is none. */
	private JsonElement paymentInquiry(JsonObject q) {
		for (JsonElement e : state.getAsJsonArray("payments")) {
			JsonObject p = e.getAsJsonObject();
			if (str(p, "billId").equals(str(q, "billId")) && str(p, "receipt").equals(str(q, "refId"))) {
				JsonObject answer = new JsonObject();
				answer.addProperty("success", true);
				answer.addProperty("amount", str(p, "amount"));
				answer.addProperty("transactionDate", str(p, "millis"));
				return answer;
			}
		}
		throw new Refusal(E_UNKNOWN_BILL, "no payment of this bill under this receipt");
	}

	/** The operator of a mobile number by its prefix, "" for none. */
	private String operatorOf(String mobile) {
		for (java.util.Map.Entry<String, JsonElement> e : state.getAsJsonObject("operatorPrefixes").entrySet())
			for (JsonElement prefix : e.getValue().getAsJsonArray())
				if (mobile.startsWith(prefix.getAsString())) return e.getKey();
		return "";
	}

	/** Tops a mobile up, or (no mobile) sells a charge PIN of the operator. */
	private JsonElement charge(JsonObject customer, JsonObject q) {
		BigInteger amount = amount(q);
		String mobile = str(q, "mobile");
		if (!mobile.isEmpty() && !mobile.matches("09\\d{9}")) throw new Refusal(E_MOBILE, "invalid mobile");
		String operator = str(q, "operator").isEmpty() ? operatorOf(mobile) : str(q, "operator");
		if (!state.getAsJsonArray("operators").contains(new com.google.gson.JsonPrimitive(operator)))
			throw new Refusal(mobile.isEmpty() ? E_UNKNOWN_ITEM : E_MOBILE, "unknown operator");
		JsonObject source = source(customer, q);
		debit(source, amount, "charge " + operator);
		JsonObject answer = receipt(source, operator, mobile, amount);
		if (mobile.isEmpty())
			answer.addProperty("chargePin", String.format("%016d", new BigInteger(64, random).mod(new BigInteger("10000000000000000"))));
		return answer;
	}

	/** An internet package of the bank's list for a mobile of the package's operator. */
	private JsonElement dataPackage(JsonObject q) {
		JsonObject item = find("dataPackages", "id", str(q, "itemId"), E_UNKNOWN_ITEM);
		String mobile = str(q, "mobile");
		if (!mobile.matches("09\\d{9}") || !operatorOf(mobile).equals(str(item, "operator"))) throw new Refusal(E_MOBILE, "not a mobile of this operator");
		BigInteger amount = new BigInteger(str(item, "price"));
		JsonObject source = source(null, q);
		debit(source, amount, "data " + str(item, "name"));
		return receipt(source, str(item, "name"), mobile, amount);
	}

	/** The internet packages of an operator on sale, each by its name (key) and with its operator's mobile prefixes (preNumber). */
	private JsonElement dataPackages(JsonObject q) {
		JsonArray prefixes = state.getAsJsonObject("operatorPrefixes").getAsJsonArray(str(q, "operator"));
		if (prefixes == null) throw new Refusal(E_UNKNOWN_ITEM, "unknown operator");
		JsonArray result = new JsonArray();
		for (JsonElement e : state.getAsJsonArray("dataPackages")) {
			if (!str(e.getAsJsonObject(), "operator").equals(str(q, "operator"))) continue;
			JsonObject item = e.getAsJsonObject().deepCopy();
			item.addProperty("key", str(item, "name"));
			item.addProperty("preNumber", String.join(",", gson.fromJson(prefixes, String[].class)));
			result.add(item);
		}
		return result;
	}

	private JsonElement charity(JsonObject customer, JsonObject q) {
		JsonObject charity = find("charities", "chrId", str(q, "charity"), E_UNKNOWN_CHARITY);
		BigInteger amount = amount(q);
		JsonObject source = source(customer, q);
		JsonObject dest = find("deposits", "number", str(charity, "number"), E_UNKNOWN_DEPOSIT);
		debit(source, amount, "charity " + str(charity, "title"));
		credit(dest, amount, "charity from " + str(source, "number"));
		return receipt(source, str(charity, "title"), str(charity, "title"), amount);
	}

	private JsonElement charities(JsonObject q) {
		JsonArray result = new JsonArray();
		for (JsonElement e : state.getAsJsonArray("charities"))
			if (str(q, "type").isEmpty() || str(e.getAsJsonObject(), "type").equals(str(q, "type"))) result.add(e);
		return result;
	}

	private JsonElement loanOwner(JsonObject q) {
		if (!str(q, "pan").isEmpty()) card(q);
		JsonObject loan = loan(null, str(q, "loanNumber"));
		JsonObject answer = new JsonObject();
		answer.addProperty("owner", str(find("customers", "customerNumber", str(loan, "customer"), E_UNKNOWN_LOAN), "name"));
		return answer;
	}

	private JsonElement payLoan(JsonObject customer, JsonObject q) {
		JsonObject loan = loan(null, str(q, "loanNumber"));
		BigInteger amount = amount(q);
		JsonObject source = source(customer, q);
		debit(source, amount, "loan " + str(loan, "loanNumber"));
		BigInteger left = amount;
		for (JsonElement e : loan.getAsJsonArray("installments")) {
			JsonObject inst = e.getAsJsonObject();
			BigInteger unpaid = new BigInteger(str(inst, "amount")).subtract(new BigInteger(str(inst, "paid_amount")));
			BigInteger pay = unpaid.min(left);
			inst.addProperty("paid_amount", new BigInteger(str(inst, "paid_amount")).add(pay).toString());
			left = left.subtract(pay);
		}
		if (left.signum() > 0) credit(source, left, "loan overpayment returned");
		return receipt(source, str(find("customers", "customerNumber", str(loan, "customer"), E_UNKNOWN_LOAN), "name"), str(loan, "loanNumber"), amount.subtract(left));
	}

	private JsonElement ownerName(JsonObject q) {
		JsonObject answer = new JsonObject();
		String number = str(q, "number").replace(" ", "");
		if (number.matches("\\d{16}")) {
			answer.addProperty("owner", str(find("cards", "pan", number, E_UNKNOWN_CARD), "owner"));
		} else {
			JsonObject d = destination(number);
			answer.addProperty("owner", str(d, "owner"));
			answer.addProperty("iban", str(d, "iban"));
			answer.addProperty("number", str(d, "number"));
			answer.addProperty("bank", d.has("bank") ? str(d, "bank") : str(state.getAsJsonObject("settings"), "publicService"));
			String[] names = str(d, "owner").split(" ", 2);
			answer.addProperty("name", names[0]);
			answer.addProperty("family", names.length > 1 ? names[1] : "");
		}
		return answer;
	}

	private JsonElement mobileOwner(JsonObject q) {
		JsonObject answer = new JsonObject();
		answer.addProperty("owner", str(find("customers", "mobile", str(q, "mobile"), E_MOBILE), "name"));
		return answer;
	}

	private JsonElement mobileTransfer(JsonObject customer, JsonObject q) {
		// the deposit, card and IBAN money sent to the customer's mobile goes to; "-" removes one
		JsonObject registered = findOrNull("mobileTransfers", "mobile", str(customer, "mobile"));
		if (registered == null) {
			registered = new JsonObject();
			for (String side : new String[]{"deposit", "card", "iban"}) registered.addProperty(side, "-");
			registered.addProperty("mobile", str(customer, "mobile"));
			state.getAsJsonArray("mobileTransfers").add(registered);
		}
		if (q.has("deposit")) {
			if (!str(q, "deposit").equals("-")) ownDeposit(customer, str(q, "deposit"));
			if (!str(q, "card").equals("-") && !str(find("cards", "pan", str(q, "card"), E_UNKNOWN_CARD), "customer").equals(str(customer, "customerNumber")))
				throw new Refusal(E_UNKNOWN_CARD, "not your card");
			if (!str(q, "iban").equals("-") && !str(destination(str(q, "iban")), "customer").equals(str(customer, "customerNumber")))
				throw new Refusal(E_UNKNOWN_IBAN, "not your IBAN");
			for (String side : new String[]{"deposit", "card", "iban"}) registered.addProperty(side, str(q, side));
		}
		return registered;
	}

	private JsonElement changePin(JsonObject customer, JsonObject q) {
		JsonObject card = card(q);
		if (!str(card, "customer").equals(str(customer, "customerNumber"))) throw new Refusal(E_UNKNOWN_CARD, "not your card");
		if (!str(q, "newPin").matches("\\d{4,6}")) throw new Refusal(E_BAD_REQUEST, "bad new PIN");
		card.addProperty("pin", str(q, "newPin"));
		return new JsonObject();
	}

	private JsonElement blockCard(JsonObject q) {
		JsonObject card = q.has("pin") ? card(q) : find("cards", "pan", str(q, "pan"), E_UNKNOWN_CARD);
		card.addProperty("status", "BLOCKED");
		JsonObject answer = card.deepCopy();
		answer.remove("pin");
		answer.remove("cvv2");
		answer.addProperty("dest", str(card, "pan"));
		answer.addProperty("date", today());
		answer.addProperty("time", new java.text.SimpleDateFormat("HH:mm:ss").format(new java.util.Date()));
		return answer;
	}

	private JsonElement createAutoTransfer(JsonObject customer, JsonObject q) {
		BigInteger amount = amount(q);
		checkMin("AutoTransfer", amount);
		ownDeposit(customer, str(q, "source"));
		checkTicket(customer, q, amount, destination(str(q, "dest")));
		if (!state.has("autoTransfers")) state.add("autoTransfers", new JsonArray());
		JsonObject t = new JsonObject();
		t.addProperty("serial", Integer.toString(++serial));
		t.addProperty("customer", str(customer, "customerNumber"));
		t.addProperty("src_deposit", str(q, "source"));
		t.addProperty("dest_deposit", str(q, "dest"));
		t.addProperty("requested_amount", amount.toString());
		t.addProperty("start_date", str(q, "date"));
		t.addProperty("end_date", lastDate(str(q, "date"), str(q, "kind"), Integer.parseInt(str(q, "length")), Integer.parseInt(str(q, "count"))));
		t.addProperty("period", str(q, "length"));
		t.addProperty("type", str(q, "kind"));
		t.addProperty("transaction_count", str(q, "count"));
		t.addProperty("status", "ACTIVE");
		t.addProperty("success_count", "0");
		t.addProperty("failed_count", "0");
		t.addProperty("suspended_count", "0");
		t.addProperty("unprocessed_count", str(q, "count"));
		t.addProperty("transfered_amount", "0");
		state.getAsJsonArray("autoTransfers").add(t);
		return receipt(ownDeposit(customer, str(q, "source")), str(destination(str(q, "dest")), "owner"), str(q, "dest"), amount);
	}

	private JsonElement cancelAutoTransfer(JsonObject customer, JsonObject q) {
		JsonObject t = autoTransfer(customer, str(q, "serial"));
		t.addProperty("status", "CANCELED");
		return t;
	}

	private JsonObject autoTransfer(JsonObject customer, String serial) {
		for (JsonElement e : filter("autoTransfers", customer, null, null))
			if (str(e.getAsJsonObject(), "serial").equals(serial)) return e.getAsJsonObject();
		throw new Refusal(E_UNKNOWN_ITEM, "unknown standing transfer");
	}

	/**
	 * The day of a standing transfer's last payment (Jalali "yyyy/MM/dd"): count payments from the start,
	 * one every length days, weeks (WEEKLY) or months (MONTHLY, the day kept within the month).
	 */
	static String lastDate(String start, String kind, int length, int count) {
		String[] p = start.split("/");
		int y = Integer.parseInt(p[0]), m = Integer.parseInt(p[1]), d = Integer.parseInt(p[2]);
		if ("MONTHLY".equals(kind)) {
			int months = m - 1 + length * (count - 1);
			y += months / 12;
			m = months % 12 + 1;
			return String.format("%04d/%02d/%02d", y, m, Math.min(d, m <= 6 ? 31 : m < 12 ? 30 : 29));
		}
		String day = String.format("%04d/%02d/%02d", y, m, d);
		java.time.LocalDate g = java.time.LocalDate.of(y + 621, 3, 19).plusDays(m <= 6 ? (m - 1) * 31 + d : 186 + (m - 7) * 30 + d);
		while (jalali(g).compareTo(day) > 0) g = g.minusDays(1);
		while (jalali(g).compareTo(day) < 0) g = g.plusDays(1);
		return jalali(g.plusDays((long) length * (count - 1) * ("WEEKLY".equals(kind) ? 7 : 1)));
	}

	// ---- Sayyad cheques ----
	// One stored shape (sayadCheques), the app's SayyadCheque: sayadId, customer (the drawer's number), serialNumber,
	// seriesNumber, amount, dueDate {date}, description, sourceIban, chequeStatus (SayadChequeStatus), chequeType,
	// holders [{name, nationalId, personalityType, pervasiveId}]; while a transfer waits: receivers (same form),
	// accepted (their national ids so far) and result (SayadTransferEnum).

	private String holderNames(JsonElement holders) {
		StringBuilder names = new StringBuilder();
		if (holders != null && holders.isJsonArray())
			for (JsonElement h : holders.getAsJsonArray()) names.append(names.length() > 0 ? ", " : "").append(str(h.getAsJsonObject(), "name"));
		return names.toString();
	}

	private static boolean listed(JsonObject cheque, String list, String nationalId) {
		if (cheque.has(list))
			for (JsonElement e : cheque.getAsJsonArray(list))
				if (str(e.getAsJsonObject(), "nationalId").equals(nationalId)) return true;
		return false;
	}

	private JsonObject chequeAnswer(JsonObject cheque) {
		JsonObject answer = new JsonObject();
		answer.addProperty("receipt", Integer.toString(++serial));
		answer.addProperty("iban", str(cheque, "sourceIban"));
		answer.addProperty("holders", holderNames(cheque.get("holders")));
		answer.addProperty("amount", str(cheque, "amount"));
		answer.addProperty("status", str(cheque, "chequeStatus"));
		return answer;
	}

	/** Issues an unused page (its Sayyad id) of a cheque book of the IBAN's deposit, the issuer's own (logged in, or his card and PIN), to the holders. */
	private JsonElement sayadRegister(JsonObject customer, JsonObject q) {
		JsonObject deposit = findOrNull("deposits", "iban", str(q, "iban").replace(" ", ""));
		if (deposit == null) throw new Refusal(E_UNKNOWN_IBAN, "unknown IBAN");
		if (customer == null) { // card services: the issuer proves himself with his card and PIN
			JsonObject card = find("cards", "pan", str(q, "pan"), E_UNKNOWN_CARD);
			checkPin(card, str(q, "pin"));
			customer = find("customers", "customerNumber", str(card, "customer"), E_UNKNOWN_CARD);
		}
		ownDeposit(customer, str(deposit, "number"));
		JsonObject book = null;
		for (JsonElement e : state.getAsJsonArray("chequeBooks"))
			if (str(e.getAsJsonObject(), "deposit").equals(str(deposit, "number"))
				&& e.getAsJsonObject().getAsJsonArray("pages").contains(new com.google.gson.JsonPrimitive(str(q, "sayadId")))) book = e.getAsJsonObject();
		if (book == null) throw new Refusal(E_UNKNOWN_CHEQUE, "no such page in the deposit's cheque books");
		com.google.gson.JsonPrimitive page = new com.google.gson.JsonPrimitive(str(q, "sayadId"));
		if (findOrNull("sayadCheques", "sayadId", str(q, "sayadId")) != null || book.getAsJsonArray("passed").contains(page)
			|| book.getAsJsonArray("rejected").contains(page) || book.getAsJsonArray("blocked").contains(page))
			throw new Refusal(E_BAD_REQUEST, "the page is already used");
		if (holderNames(q.get("holders")).isEmpty()) throw new Refusal(E_BAD_REQUEST, "no holder");
		JsonObject cheque = new JsonObject();
		cheque.addProperty("sayadId", str(q, "sayadId"));
		cheque.addProperty("customer", str(deposit, "customer"));
		cheque.addProperty("serialNumber", str(q, "sayadId"));
		cheque.addProperty("seriesNumber", str(book, "number"));
		cheque.addProperty("amount", amount(q).toString());
		if (q.has("dueDate")) cheque.add("dueDate", q.get("dueDate"));
		cheque.addProperty("description", str(q, "description"));
		cheque.addProperty("sourceIban", str(deposit, "iban"));
		cheque.addProperty("chequeStatus", "ISSUED");
		cheque.addProperty("chequeType", "NORMAL");
		cheque.add("holders", q.getAsJsonArray("holders"));
		state.getAsJsonArray("sayadCheques").add(cheque);
		return chequeAnswer(cheque);
	}

	/**
	 * A holder (his card and PIN) transfers the cheque, for its exact amount, to receivers given as
	 * "name*nationalId*personality*pervasiveId|..." (or bare national ids); they accept or reject it.
	 */
	private JsonElement sayadTransfer(JsonObject q) {
		JsonObject card = find("cards", "pan", str(q, "pan"), E_UNKNOWN_CARD);
		checkPin(card, str(q, "pin"));
		JsonObject holder = find("customers", "customerNumber", str(card, "customer"), E_UNKNOWN_CARD);
		JsonObject cheque = find("sayadCheques", "sayadId", str(q, "sayadId"), E_UNKNOWN_CHEQUE);
		if (!listed(cheque, "holders", str(holder, "nationalCode"))) throw new Refusal(E_UNKNOWN_CHEQUE, "not a holder of this cheque");
		if (!"ISSUED".equals(str(cheque, "chequeStatus"))) throw new Refusal(E_BAD_REQUEST, "the cheque waits for its receivers");
		if (amount(q).compareTo(new BigInteger(str(cheque, "amount"))) != 0) throw new Refusal(E_BAD_REQUEST, "the amount is not the cheque's");
		JsonArray receivers = new JsonArray();
		for (String r : str(q, "receivers").split("\\|")) {
			if (r.trim().isEmpty()) continue;
			String[] p = r.trim().split("\\*");
			JsonObject receiver = new JsonObject();
			receiver.addProperty("name", p.length > 1 ? p[0] : "");
			receiver.addProperty("nationalId", p.length > 1 ? p[1] : p[0]);
			receiver.addProperty("personalityType", p.length > 2 ? p[2] : "ACTUAL");
			receiver.addProperty("pervasiveId", p.length > 3 ? p[3] : "");
			receivers.add(receiver);
		}
		if (receivers.size() == 0) throw new Refusal(E_BAD_REQUEST, "no receiver");
		cheque.add("receivers", receivers);
		cheque.add("accepted", new JsonArray());
		cheque.addProperty("chequeStatus", "TRANSFERING_IS_WAITED");
		cheque.addProperty("result", "REGISTERED_AND_WAITING");
		return chequeAnswer(cheque);
	}

	/**
	 * A receiver (logged in, or signed in to Sayyad: userId and token) accepts or rejects a cheque
	 * transferred to him; once all have accepted they are its holders, one rejection cancels it.
	 */
	private JsonElement sayadAccept(JsonObject customer, JsonObject q) {
		String nationalId = str(customer != null ? customer : sayadCustomer(q), "nationalCode");
		JsonObject cheque = find("sayadCheques", "sayadId", str(q, "sayadId"), E_UNKNOWN_CHEQUE);
		if (!"TRANSFERING_IS_WAITED".equals(str(cheque, "chequeStatus"))) throw new Refusal(E_BAD_REQUEST, "the cheque was not transferred");
		if (!listed(cheque, "receivers", nationalId)) throw new Refusal(E_UNKNOWN_CHEQUE, "not a receiver of this cheque");
		if (amount(q).compareTo(new BigInteger(str(cheque, "amount"))) != 0) throw new Refusal(E_BAD_REQUEST, "the amount is not the cheque's");
		if (!q.get("accept").getAsBoolean()) {
			cheque.addProperty("result", "CANCELED");
		} else {
			if (!cheque.has("accepted")) cheque.add("accepted", new JsonArray());
			if (!cheque.getAsJsonArray("accepted").contains(new com.google.gson.JsonPrimitive(nationalId))) cheque.getAsJsonArray("accepted").add(nationalId);
			if (cheque.getAsJsonArray("accepted").size() < cheque.getAsJsonArray("receivers").size()) {
				cheque.addProperty("result", "CONFIRMED_AND_WAITING");
				return chequeAnswer(cheque);
			}
			cheque.add("holders", cheque.get("receivers"));
			cheque.addProperty("result", "COMPLETED");
		}
		cheque.addProperty("chequeStatus", "ISSUED");
		cheque.remove("receivers");
		cheque.remove("accepted");
		return chequeAnswer(cheque);
	}

	// ---- Rezvan loan plans: a loan earned by the balance kept in a deposit over days ----

	private final Map<String, String> rezvanProcesses = new HashMap<>();

	/** Day number of a dd/MM/yyyy date of the bank's calendar (months 1-6: 31 days, then 30). */
	private static int dayNumber(String date) {
		String[] p = date.split("/");
		int y = Integer.parseInt(p[2]), m = Integer.parseInt(p[1]), d = Integer.parseInt(p[0]);
		return y * 365 + (m <= 6 ? (m - 1) * 31 : 186 + (m - 7) * 30) + d;
	}

	private JsonElement rezvanDates(JsonObject q) {
		JsonObject deposit = find("deposits", "number", dashed(str(q, "depoNumber")), E_UNKNOWN_DEPOSIT);
		if (!"OPEN".equals(str(deposit, "status"))) throw new Refusal(E_UNKNOWN_DEPOSIT, "deposit is not open");
		String process = UUID.randomUUID().toString();
		rezvanProcesses.put(process, str(deposit, "number"));
		// the app reads and sends these dates as dd/MM/yyyy
		String[] start = str(deposit, "openningDate").split("/");
		JsonObject answer = new JsonObject();
		answer.addProperty("id", str(deposit, "number"));
		answer.addProperty("startDate", start[2] + "/" + start[1] + "/" + start[0]);
		answer.addProperty("endDate", start[2] + "/" + start[1] + "/" + (Integer.parseInt(start[0]) + 1));
		answer.addProperty("startProcessInstanceId", process);
		return answer;
	}

	/** For each period of the plan: the loan the points (balance x days) earn, with its installments. */
	private JsonElement rezvanSuggestions(JsonObject q) {
		if (!str(q, "id").equals(rezvanProcesses.get(str(q, "startProcessInstanceId")))) throw new Refusal(E_UNKNOWN_ITEM, "unknown plan request");
		JsonObject deposit = find("deposits", "number", str(q, "id"), E_UNKNOWN_DEPOSIT);
		int days = dayNumber(str(q, "toDate")) - dayNumber(str(q, "fromDate"));
		if (days <= 0) throw new Refusal(E_BAD_REQUEST, "the period is empty");
		JsonObject plan = state.getAsJsonObject("rezvan");
		BigInteger points = new BigInteger(str(deposit, "balance")).multiply(BigInteger.valueOf(days));
		BigInteger min = new BigInteger(str(plan, "minLoan"));
		JsonArray suggestions = new JsonArray();
		JsonArray periods = plan.getAsJsonArray("periods");
		// smallest loan first, as the app labels them: the longest period (the periods ascend) earns the smallest loan
		for (int p = periods.size() - 1; p >= 0; p--) {
			int months = periods.get(p).getAsInt();
			BigInteger loan = points.divide(BigInteger.valueOf(30L * months)).divide(BigInteger.valueOf(10000)).multiply(BigInteger.valueOf(10000));
			if (loan.compareTo(min) < 0) continue;
			JsonArray installments = new JsonArray();
			BigInteger principal = loan.divide(BigInteger.valueOf(months)), left = loan;
			for (int i = 1; i <= months; i++) {
				BigInteger pay = i == months ? left : principal;
				JsonObject inst = new JsonObject();
				inst.addProperty("payNumber", Integer.toString(i));
				inst.addProperty("principalPaymentAmount", pay.toString());
				inst.addProperty("interestPaymentAmount", left.multiply(BigInteger.valueOf(plan.get("ratePercent").getAsInt())).divide(BigInteger.valueOf(1200)).toString());
				installments.add(inst);
				left = left.subtract(pay);
			}
			JsonObject s = new JsonObject();
			s.addProperty("amount", loan.toString());
			s.addProperty("count", Integer.toString(months));
			s.add("rezvanLoanInstallmentBeans", installments);
			suggestions.add(s);
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("message", suggestions.size() == 0 ? "The balance kept is too small for a loan." : "");
		answer.add("rezvanSugestionsResList", suggestions);
		return answer;
	}

	private JsonElement rezvanDeposits(JsonObject q) {
		JsonObject owner = find("customers", "customerNumber", str(card(q), "customer"), E_UNKNOWN_CARD);
		JsonArray deposits = new JsonArray();
		for (JsonElement e : filter("deposits", owner, "status", "OPEN")) {
			JsonObject d = new JsonObject();
			d.addProperty("depoNumber", str(e.getAsJsonObject(), "number"));
			d.addProperty("title", str(e.getAsJsonObject(), "type"));
			d.addProperty("balance", str(e.getAsJsonObject(), "balance"));
			deposits.add(d);
		}
		JsonObject answer = new JsonObject();
		answer.add("depositBeans", deposits);
		return answer;
	}

	/**
	 * A deposit of amount kept period months earns a loan of rate percent of it, repaid in period
	 * months after "type" months that pay the wage (the plan's wage percent a year) alone.
	 */
	private JsonElement rezvanCalculator(JsonObject q) {
		JsonObject plan = state.getAsJsonObject("rezvan");
		BigInteger amount = amount(q);
		if (amount.compareTo(new BigInteger(str(plan, "minDeposit"))) < 0) throw new Refusal(E_MIN_AMOUNT, "amount under the minimum");
		int period = q.get("period").getAsInt(), rate = q.get("rate").getAsInt(), wageMonths = Math.max(1, q.get("type").getAsInt());
		if (period <= 0 || rate <= 0 || rate > 100) throw new Refusal(E_BAD_REQUEST, "bad period or rate");
		BigInteger loan = amount.multiply(BigInteger.valueOf(rate)).divide(BigInteger.valueOf(100));
		BigInteger wage = loan.multiply(BigInteger.valueOf(plan.get("wagePercent").getAsInt() * (long) period)).divide(BigInteger.valueOf(1200));
		JsonArray wages = new JsonArray();
		for (int i = 0; i < wageMonths; i++) wages.add(wage.divide(BigInteger.valueOf(wageMonths)).toString());
		JsonObject answer = new JsonObject();
		answer.addProperty("loanAmount", loan.toString());
		answer.addProperty("premiumAmount", loan.divide(BigInteger.valueOf(period)).toString());
		answer.addProperty("repaymentAmount", loan.add(wage).toString());
		answer.addProperty("repaymentPeriod", period + wageMonths);
		answer.add("wageAmounts", wages);
		answer.addProperty("outputRate", str(plan, "wagePercent"));
		return answer;
	}

	// ---- helpers ----

	private JsonObject findOrNull(String table, String field, String value) {
		for (JsonElement e : state.getAsJsonArray(table))
			if (str(e.getAsJsonObject(), field).equals(value)) return e.getAsJsonObject();
		return null;
	}

	private JsonObject find(String table, String field, String value, int error) {
		JsonObject found = findOrNull(table, field, value);
		if (found == null) throw new Refusal(error, "unknown " + field + " " + value);
		return found;
	}

	/** A deposit or loan number as the app may send it, its groups joined with dots, in the bank's dashed form. */
	private static String dashed(String number) {
		return number.replace('.', '-');
	}

	/** The IBAN of a deposit number: IR, the ISO 13616 check digits, 063 and the four groups zero-padded to 5/3/8/3 digits. */
	static String iban(String number) {
		String[] g = number.split("-");
		String bban = String.format("063%05d%03d%08d%03d", Long.parseLong(g[0]), Long.parseLong(g[1]), Long.parseLong(g[2]), Long.parseLong(g[3]));
		return String.format("IR%02d", 98 - new BigInteger(bban + "182700").mod(BigInteger.valueOf(97)).intValue()) + bban;
	}

	static String str(JsonObject o, String field) {
		JsonElement e = o == null ? null : o.get(field);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	// ---- Sayyad cheque sign-in and inquiry ----

	/** Sayyad sign-ins: session id -> {customer, requestId, seen}. */
	private final Map<String, JsonObject> sayadSessions = new HashMap<>();

	/** Signs a card holder in to the Sayyad services: the card and PIN must be his, cif and SSN his customer number and national code. */
	private JsonElement sayadLogin(JsonObject q) {
		JsonObject card = find("cards", "pan", str(q, "pan"), E_UNKNOWN_CARD);
		if (!"OK".equals(str(card, "status"))) throw new Refusal(E_CARD_BLOCKED, "card is blocked");
		if (!str(card, "pin").equals(str(q, "pin"))) throw new Refusal(E_WRONG_PIN, "wrong PIN");
		JsonObject customer = find("customers", "customerNumber", str(card, "customer"), E_UNKNOWN_CARD);
		if (!str(customer, "customerNumber").equals(str(q, "cif")) || !str(customer, "nationalCode").equals(str(q, "SSN")))
			throw new Refusal(E_UNKNOWN_CARD, "the card is not this customer's");
		if (!str(q, "mobileNumber").isEmpty() && !str(customer, "mobile").equals(str(q, "mobileNumber")))
			throw new Refusal(E_MOBILE, "not this customer's mobile");
		JsonObject session = new JsonObject();
		session.addProperty("customer", str(customer, "customerNumber"));
		session.addProperty("requestId", Integer.toString(++serial));
		session.addProperty("seen", System.currentTimeMillis());
		String id = UUID.randomUUID().toString();
		sayadSessions.put(id, session);
		JsonObject answer = new JsonObject();
		answer.addProperty("expTime", Long.toString(sessionMillis / 1000));
		answer.addProperty("sayadSessionId", id);
		answer.addProperty("requestId", str(session, "requestId"));
		return answer;
	}

	/** The customer signed in to Sayyad under this user id and session id. */
	private JsonObject sayadCustomer(JsonObject q) {
		JsonObject session = sayadSessions.get(str(q, "token"));
		long now = System.currentTimeMillis();
		if (session == null || !str(session, "requestId").equals(str(q, "userId")) || now - session.get("seen").getAsLong() > sessionMillis) {
			sayadSessions.remove(str(q, "token"));
			throw new Refusal(E_SESSION, "Sayyad session expired");
		}
		session.addProperty("seen", now);
		return find("customers", "customerNumber", str(session, "customer"), E_SESSION);
	}

	/** A Sayyad cheque, for its drawer or one of its holders or receivers. */
	private JsonElement sayadInquiry(JsonObject q) {
		JsonObject customer = sayadCustomer(q);
		if (!state.has("sayadCheques")) state.add("sayadCheques", new JsonArray());
		JsonObject cheque = find("sayadCheques", "sayadId", str(q, "sayadId"), E_UNKNOWN_CHEQUE);
		boolean own = str(cheque, "customer").equals(str(customer, "customerNumber"));
		for (String list : new String[]{"holders", "receivers"})
			if (cheque.has(list))
				for (JsonElement e : cheque.getAsJsonArray(list))
					own |= str(e.getAsJsonObject(), "nationalId").equals(str(customer, "nationalCode"));
		if (!own) throw new Refusal(E_UNKNOWN_CHEQUE, "unknown cheque");
		return cheque;
	}

	// ---- deposit types to open, institutional payment ----

	/** Only a listed deposit type opens, and only with at least its minimum plus its stamp price. */
	private void checkOpening(JsonObject q, BigInteger amount) {
		JsonObject type = find("depositTypes", "code", str(q, "type"), E_UNKNOWN_ITEM);
		if (amount.compareTo(new BigInteger(str(type, "minimumAmount")).add(new BigInteger(str(type, "stampPrice")))) < 0)
			throw new Refusal(E_MIN_AMOUNT, "amount under the minimum of this deposit type");
	}

	/** The institutions' ids and titles, without what they were paid. */
	private JsonElement institutions() {
		JsonArray result = new JsonArray();
		for (JsonElement e : state.getAsJsonArray("institutions")) {
			JsonObject institution = new JsonObject();
			institution.add("id", e.getAsJsonObject().get("id"));
			institution.add("title", e.getAsJsonObject().get("title"));
			result.add(institution);
		}
		return result;
	}

	/** Pays an institution (its own balance takes the money) under a payment id of digits. */
	private JsonElement payInstitution(JsonObject customer, JsonObject q) {
		JsonObject institution = find("institutions", "id", str(q, "institution"), E_UNKNOWN_ITEM);
		if (!str(q, "payId").matches("\\d{4,30}")) throw new Refusal(E_BAD_REQUEST, "bad payment id");
		BigInteger amount = amount(q);
		JsonObject source = source(customer, q);
		debit(source, amount, "institution " + str(institution, "title") + " " + str(q, "payId"));
		credit(institution, amount, "payment " + str(q, "payId") + " from " + str(source, "number"));
		JsonObject answer = receipt(source, str(institution, "title"));
		answer.addProperty("amount", amount.toString());
		return answer;
	}
}
