package com.belvinia.mifengapp.mifeng.models.helpers;

import android.webkit.MimeTypeMap;

import com.baidu.location.BDLocation;
import com.e.a.s;
import com.e.a.t;
import com.e.a.u;
import com.e.a.v;
import com.e.a.w;
import com.e.a.x;
import com.e.a.y;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.belvinia.mifengapp.mifeng.app.MainApplication;
import com.belvinia.mifengapp.mifeng.app.PinnedTrustManager;
import com.belvinia.mifengapp.mifeng.app.ServerHostnameVerifier;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.service.UserService;
import com.belvinia.mifengapp.mifeng.network.server.ServerConfig;
import com.belvinia.mifengapp.mifeng.services2.TrafficStats2;
import com.belvinia.mifengapp.mifeng.ui.PrePermissionHelper;
import com.belvinia.mifengapp.mifeng.utils.EventReporter;
import com.qualeto.common.json.JacksonMapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.TrustManager;

import lombok.SneakyThrows;

import org.apache.a.b.e;
import org.apache.a.c.c_2;
import org.apache.http.util.ByteArrayBuffer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpHelper {

	public static final String HEADER_FIELD_NAME_COOKIE = "Set-Cookie";
	public static final String HEADER_FIELD_NAME_UPLOAD_ALL_CONTACTS = "X-Upload-All-Contacts";
	public static final String HEADER_FILED_NAME_APP_CONFIG_VERSION = "X-App-Config-Version";

	public static final String RESPONSE_FIELD_NAME_EXTRAS = "extras";
	private static final String RESPONSE_FIELD_NAME_STATUS = "status";
	private static final String RESPONSE_FIELD_NAME_ERROR = "error";

	private Logger logger = LoggerFactory.getLogger(HttpHelper.class);
	private t client;
	private JacksonMapper jacksonMapper;
	private Map<String, String> extraHeaders;
	private LocationHelper locationHelper;
	private NetworkHelper networkHelper;
	private HostHelper hostHelper;
	private Map<String, HashMap<String, URL>> urlsCache;

	public HttpHelper(Map<String, String> extraHeaders) {
		client = new t();
		jacksonMapper = AppFacade.instance().getJacksonMapper();
		locationHelper = AppFacade.instance().getLocationHelper();
		networkHelper = AppFacade.instance().getNetworkHelper();
		hostHelper = AppFacade.instance().getHostHelper();

		this.extraHeaders = extraHeaders;
		this.urlsCache = new HashMap<String, HashMap<String, URL>>();

		// Create an ssl socket factory with the app's trust manager
		try {
			SSLContext sslContext = SSLContext.getInstance("TLS");
			TrustManager[] tmList = new TrustManager[] { new PinnedTrustManager() };
			SecureRandom random = new SecureRandom();
			sslContext.init(null, tmList, random);
			client.a(sslContext.getSocketFactory());
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (KeyManagementException e) {
			throw new RuntimeException(e);
		}
		client.a(Arrays.asList(v.HTTP_1_1));
		client.a(ServerHostnameVerifier.INSTANCE);
		client.a(20, TimeUnit.SECONDS);
		client.b(60, TimeUnit.SECONDS);

		if (MainApplication.isDevMode()) {
			client.v().add(new com.a.a.e.a_2());
		}
	}

	@SneakyThrows
	private URL getUrl(String rootUrl, String path) {
		HashMap<String, URL> urls = urlsCache.get(rootUrl);
		if (urls == null) {
			urls = new HashMap<String, URL>();
			urlsCache.put(rootUrl, urls);
		}

		URL url = urls.get(path);
		if (url == null) {
			StringBuilder urlBuilder = new StringBuilder(170);
			if (path.equals("statistic/event/collect")) {
				if (ServerConfig.getInstance().isDevMode()) {
					urlBuilder.append("http://devent.app.example/");
				} else {
					urlBuilder.append("http://event.app.example/");
				}
			} else {
				urlBuilder.append(rootUrl).append("app/");
			}

			urlBuilder.append(path);
			url = new URL(urlBuilder.toString());
			urls.put(path, url);
		}

		return url;
	}

	private URL getUrl(String path) {
		return getUrl(hostHelper.getCurrentHost(), path);
	}

	public Map<String, String> getExtraHeaders() {
		return extraHeaders;
	}

	public w.a_2 createAppRequestBuilder(URL url) {
		w.a_2 builder = createRequestBuilder(url);
		builder.b("X-Request-Id", UUID.randomUUID().toString());
		for (Map.Entry<String, String> header : extraHeaders.entrySet()) {
			builder.b(header.getKey(), header.getValue().toString());
		}

		UserService.AppUserInfo info = AppFacade.instance().getUserService().getAppUserInfo();
		if (info != null && info.getCookie() != null) {
			builder.b("Cookie", info.getCookie());
		}

		BDLocation location = null;
		if (AppFacade.instance().getUserService().isAuthenticated()) {
			if (PrePermissionHelper.isLocationPromptShown()) {
				location = locationHelper.getLocation();
			}
		}

		if (location != null) {
			builder.b("X-App-Longitude", String.valueOf(location.getLongitude()));
			builder.b("X-App-Latitude", String.valueOf(location.getLatitude()));
		}
		if (MainApplication.isActive()) {
			builder.b("X-Background-Request", String.valueOf(1));
		}
		return builder;
	}

	private w.a_2 createGetRequestBuilder(String path, Map<String, Object> params) {
		StringBuilder urlBuilder = new StringBuilder(130).append(path);
		URL url = getUrl(appendParamSeq(urlBuilder, params));
		return createAppRequestBuilder(url);
	}

	@SneakyThrows
	private w.a_2 createRequestBuilder(URL url) {
		if (!networkHelper.isConnected()) {
			throw NetworkErrorException.OFFLINE;
		}
		w.a_2 builder = new w.a_2().a(url).a("Accept-Encoding",
				"gzip,deflate");

		builder.b("User-Agent", System.getProperty("http.agent"));
		return builder;
	}

	public JsonNode get(String path, Map<String, Object> params) {
		w.a_2 builder = createGetRequestBuilder(path, params);
		w request = builder.a();
		return getResponse(request);
	}

	public JsonNode getOutServer(String path) throws IOException {
		w.a_2 builder = new w.a_2();
		builder = builder.a(new URL(path));
		w request = builder.a();
		t outClient = new t();
		y response = outClient.a(request).a();
		InputStream stream = null;
		String text;
		try {
			stream = getInputStream(response);
			text = e.a(stream, "UTF-8");
		} finally {
			e.a(stream);
		}
		ObjectNode node = (ObjectNode) jacksonMapper.readTree(text);
		return node;
	}

	public String getResponseAsString(String path, String userAgent) throws IOException {
		w.a_2 builder = createRequestBuilder(new URL(path));
		builder.b("User-Agent");
		builder.b("User-Agent", userAgent);
		w request = builder.a();
		return getResponseAsString(request);
	}

	public byte[] get(String path, String referer) throws IOException {
		w.a_2 builder = createRequestBuilder(new URL(path));
		builder.b("Referer", referer);
		w request = builder.a();
		y response;
		InputStream stream = null;
		try {
			response = getHttpResponse(request);
			stream = getInputStream(response);
			return e.b(stream);
		} finally {
			e.a(stream);
		}
	}

	public InputStream getInputStream(y response) throws IOException {
		InputStream stream = response.h().d();
		if ("gzip".equalsIgnoreCase(response.a("Content-Encoding"))) {
			stream = new GZIPInputStream(stream);
		} else if ("deflate".equalsIgnoreCase(response.a("Content-Encoding"))) {
			stream = new InflaterInputStream(stream, new Inflater(true));
		}
		return stream;
	}

	public y getNotSaveHttpResponse(w request) throws IOException {
		try {
			t outClient = new t();
			outClient.a(Arrays.asList(v.HTTP_1_1));
			outClient.a(ServerHostnameVerifier.INSTANCE);
			outClient.a(20, TimeUnit.SECONDS);
			outClient.b(60, TimeUnit.SECONDS);

			if (MainApplication.isDevMode()) {
				outClient.v().add(new com.a.a.e.a_2());
			}
			y response = outClient.a(request).a();
			TrafficStats2.getInstance().recordRequest(response);
			return response;
		} catch (SocketException e) {
			hostHelper.onNetworkError(request.a());
			EventReporter.reportEventWithValueToUmeng(EventReporter.TrackingEvent.NETWORK_ERROR, "HttpHelper SocketException");
			logger.error("IOException  ", e);
			throw new NetworkConnectionException(e.getMessage());
		} catch (SocketTimeoutException e) {
			hostHelper.onNetworkError(request.a());
			EventReporter.reportEventWithValueToUmeng(EventReporter.TrackingEvent.NETWORK_ERROR, "HttpHelper SocketTimeoutException");
			logger.error("IOException  ", e);
			throw new NetworkConnectionException(e.getMessage());
		} catch (SSLException e) {
			hostHelper.onNetworkError(request.a());
			EventReporter.reportEventWithValueToUmeng(EventReporter.TrackingEvent.NETWORK_ERROR, "HttpHelper SSLException");
			logger.error("IOException  ", e);
			throw e;
		} catch (IOException e) {
			hostHelper.onNetworkError(request.a());
			EventReporter.reportEventWithValueToUmeng(EventReporter.TrackingEvent.NETWORK_ERROR, "HttpHelper IOException");
			logger.error("IOException  ", e);
			throw e;
		}
	}

	public y getHttpResponse(w request) throws IOException {
		try {
			y response = client.a(request).a();
			TrafficStats2.getInstance().recordRequest(response);
			return response;
		} catch (SocketException e) {
			hostHelper.onNetworkError(request.a());
			EventReporter.reportEventWithValueToUmeng(EventReporter.TrackingEvent.NETWORK_ERROR, "HttpHelper SocketException");
			logger.error("IOException  ", e);
			throw new NetworkConnectionException(e.getMessage());
		} catch (SocketTimeoutException e) {
			hostHelper.onNetworkError(request.a());
			EventReporter.reportEventWithValueToUmeng(EventReporter.TrackingEvent.NETWORK_ERROR, "HttpHelper SocketTimeoutException");
			logger.error("IOException  ", e);
			throw new NetworkConnectionException(e.getMessage());
		} catch (SSLException e) {
			hostHelper.onNetworkError(request.a());
			EventReporter.reportEventWithValueToUmeng(EventReporter.TrackingEvent.NETWORK_ERROR, "HttpHelper SSLException");
			logger.error("IOException  ", e);
			throw e;
		} catch (IOException e) {
			hostHelper.onNetworkError(request.a());
			EventReporter.reportEventWithValueToUmeng(EventReporter.TrackingEvent.NETWORK_ERROR, "HttpHelper IOException");
			logger.error("IOException  ", e);
			throw e;
		}
	}

	public boolean ping(String rootUrl, boolean testConnectionLatency) {
		if (!networkHelper.isConnected()) {
			return false;
		}
		boolean success = true;
		HttpURLConnection urlConnection = null;
		long startTime = System.currentTimeMillis();
		try {
			URL url = getUrl(rootUrl, "ping");
			urlConnection = new u(client).a(url);
			urlConnection.setConnectTimeout(20000);
			urlConnection.setReadTimeout(60000);
			urlConnection.setRequestProperty("Accept-Encoding", "gzip,deflate");
			urlConnection.setRequestMethod("GET");
			urlConnection.connect();
			if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("Fail to connect to network : " + urlConnection.getResponseCode());
			}
		} catch (Exception e) {
			logger.info("Ping " + rootUrl + " error!", e);
			return false;
		} finally {
			e.a(urlConnection);
		}

		if (testConnectionLatency) {
			long connectionTime = System.currentTimeMillis() - startTime;
			if (connectionTime > 10000L) {
				success = false;
			} else {
				success = true;
			}
		}

		return success;
	}

	public JsonNode multipartPost(String path, Map<String, Object> params) {
		return multipartPost(path, "multipart/form-data", params);
	}

	public JsonNode multipartPost(String path, Map<String, Object> params, String contentType) {
		return multipartPost(path, contentType, params);
	}

	public JsonNode multipartPost(String path, Map<String, Object> params, File file) {
		String ct = "multipart/form-data";
		if (com.xinlan.imageeditlibrary.editimage.f.b_2.b(file)) {
			ct = "image/gif";
		}
		return multipartPost(path, ct, params);
	}

	public JsonNode multipartPost(String path, String contentType, Map<String, Object> params) {
		// delimiter
		String boundary = "----" + Long.toHexString(System.currentTimeMillis());

		ByteArrayBuffer buffer = new ByteArrayBuffer(4096);
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			String key = entry.getKey();
			Object value = entry.getValue();
			if (value == null) {
				continue;
			}

			if (value instanceof List<?>) {
				for (Object item : (List<?>) value) {
					appendPayload(key, item, buffer, boundary);
				}
			} else {
				appendPayload(key, value, buffer, boundary);
			}
		}

		appendPayload(buffer, "--");
		appendPayload(buffer, boundary);
		appendPayload(buffer, "--");
		appendPayload(buffer, "\r\n");

		w.a_2 builder = createAppRequestBuilder(getUrl(path));
		builder.b("Content-Type", contentType + "; boundary=" + boundary);
		builder.b("Content-Length", String.valueOf(buffer.length()));
		builder.a(x.a(s.a("multipart/form-data; boundary=" + boundary), buffer.toByteArray()));

		w request = builder.a();
		return getResponse(request);
	}

	@SneakyThrows
	private void appendPayload(String key, Object value, ByteArrayBuffer buffer, String boundary) {
		appendPayload(buffer, "--");
		appendPayload(buffer, boundary);
		appendPayload(buffer, "\r\n");
		if (value instanceof File) {
			FileInputStream fileIn = null;
			try {
				File file = (File) value;
				String filename = file.getName();
				appendPayload(buffer, "Content-Disposition: form-data; name=\"");
				appendPayload(buffer, key);
				appendPayload(buffer, "\"; filename=\"");
				appendPayload(buffer, filename);
				appendPayload(buffer, "\"");
				appendPayload(buffer, "\r\n");

				String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
						c_2.e(filename, "."));
				if (mimeType == null && com.xinlan.imageeditlibrary.editimage.f.b_2.b(file)) {
					mimeType = "multipart/form-data";
				}

				if (mimeType == null) {
					throw new IOException("Can not found MIME type for file: " + filename);
				}

				appendPayload(buffer, "Content-Type: ");
				appendPayload(buffer, mimeType);
				appendPayload(buffer, "\r\n");
				appendPayload(buffer, "\r\n");

				fileIn = new FileInputStream(file);
				byte[] bytes = e.b(fileIn);
				buffer.append(bytes, 0, bytes.length);
				appendPayload(buffer, "\r\n");
			} finally {
				e.a(fileIn);
			}
		} else {
			appendPayload(buffer, "Content-Disposition: form-data; name=\"");
			appendPayload(buffer, key);
			appendPayload(buffer, "\"");
			appendPayload(buffer, "\r\n");
			appendPayload(buffer, "\r\n");
			appendPayload(buffer, value.toString());
			appendPayload(buffer, "\r\n");
		}
	}

	private void appendPayload(ByteArrayBuffer buffer, String value) {
		try {
			byte[] bytes = value.getBytes("UTF-8");
			buffer.append(bytes, 0, bytes.length);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	private w createAppPostRequest(String path, Map<String, Object> params) {
		w.a_2 builder = createAppRequestBuilder(getUrl(path));
		builder.b("Content-Type", "application/x-www-form-urlencoded");
		StringBuilder pb = new StringBuilder(80);
		builder.a(x.a(s.a("application/x-www-form-urlencoded"), appendParamSeq(pb, params)));
		return builder.a();
	}

	private w createAppPostRequest(String path, Map<String, Object> params, String message) {
		StringBuilder sb = new StringBuilder(130).append(path);
		w.a_2 builder = createAppRequestBuilder(getUrl(appendParamSeq(sb, params)));
		builder.b("Content-Type", "text/plain;charset=UTF-8");
		builder.a(x.a(s.a("text/plain;charset=UTF-8"), message));
		return builder.a();
	}

	private w createAppPostJsonRequest(String path, String message) {
		w.a_2 builder = createAppRequestBuilder(getUrl(new StringBuilder(130).append(path)
				.toString()));
		builder.b("Content-Type", "application/json");
		builder.a(x.a(s.a("application/json;charset=UTF-8"), message));
		return builder.a();
	}

	public JsonNode postJson(String path, String message) {
		w request = createAppPostJsonRequest(path, message);
		return getResponse(request);
	}

	public JsonNode post(String path, Map<String, Object> params) {
		w request = createAppPostRequest(path, params);
		return getResponse(request);
	}

	public JsonNode post(String path, Map<String, Object> params, String message) {
		w request = createAppPostRequest(path, params, message);
		return getResponse(request);
	}

	private String getResponseAsString(w request) throws IOException {
		InputStream stream = null;
		try {
			String requestHost = request.a().getHost();
			y httpResponse = getHttpResponse(request);
			stream = getInputStream(httpResponse);

			String responseHost = request.a().getHost();
			if (!requestHost.equals(responseHost)) {
				throw NetworkErrorException.OFFLINE;
			}

			return e.a(stream, "UTF-8");
		} finally {
			e.a(stream);
		}
	}

	@SneakyThrows
	private JsonNode getResponse(w request) {
		InputStream stream = null;
		try {
			String requestHost = request.a().getHost();
			y httpResponse = getHttpResponse(request);
			stream = getInputStream(httpResponse);

			String responseHost = request.a().getHost();
			if (!requestHost.equals(responseHost)) {
				throw NetworkErrorException.OFFLINE;
			}

			String text = e.a(stream, "UTF-8");
			if (text.length() == 0) {
				throw new JacksonMapper.JsonParseException("Empty response received from " + request.a());
			}

			ObjectNode node = (ObjectNode) jacksonMapper.readTree(text);
			ObjectNode extras = JsonNodeFactory.instance.objectNode();
			extras.put(HEADER_FIELD_NAME_COOKIE, httpResponse.a(HEADER_FIELD_NAME_COOKIE));
			extras.put(HEADER_FIELD_NAME_UPLOAD_ALL_CONTACTS,
					httpResponse.a(HEADER_FIELD_NAME_UPLOAD_ALL_CONTACTS));

			extras.put(HEADER_FILED_NAME_APP_CONFIG_VERSION, httpResponse.a(HEADER_FILED_NAME_APP_CONFIG_VERSION));
			node.set(RESPONSE_FIELD_NAME_EXTRAS, extras);

			JsonNode statusNode = node.get(RESPONSE_FIELD_NAME_STATUS);
			if (statusNode == null) {
				throw new JacksonMapper.JsonParseException("Missing status field in the response: " + node);
			}

			final int status = statusNode.intValue();
			switch (status) {
			case 0:
				return node;
			case 2:
				throw AuthenticationException.INSTANCE;
			default:
				ObjectNode error = (ObjectNode) node.get(RESPONSE_FIELD_NAME_ERROR);
				if (node.has("data")) {
					error.put("data", node.get("data"));
				}

				throw new ClientException(status, error, extras);
			}
		} finally {
			e.a(stream);
		}
	}

	public <V> V parse(JsonNode node, Class<V> type, String fieldName) throws JacksonMapper.JsonParseException {
		return parse(node, JacksonMapper.typeReference(type), fieldName);
	}

	public <V> V parse(JsonNode node, TypeReference<V> type, String fieldName) throws JacksonMapper.JsonParseException {
		Object value = jacksonMapper.fromJson(node, type, fieldName);
		if (value == null) {
			throw new JacksonMapper.JsonParseException("Fail to parse field: " + fieldName + " to type: "
					+ type.getType() + " from json: " + node);
		}
		return (V) value;
	}

	private String appendParamSeq(StringBuilder sb, Map<String, Object> params) {
		int startIndex = sb.length();

		for (Map.Entry<String, Object> entry : params.entrySet()) {
			Object value = entry.getValue();
			if (value == null) {
				continue;
			}

			if (value instanceof Collection<?>) {
				for (Object item : (Collection<?>) value) {
					appendParam(sb, entry.getKey(), item);
				}
			} else {
				appendParam(sb, entry.getKey(), entry.getValue());
			}
		}

		String retVal;
		if (sb.length() > startIndex) {
			if (startIndex > 0) {
				sb.insert(startIndex, '?');
			}
			retVal = sb.substring(0, sb.length() - 1);
		} else {
			retVal = sb.toString();
		}
		return retVal;
	}

	private void appendParam(StringBuilder sb, String key, Object value) {
		try {
			sb.append(key + "=" + URLEncoder.encode(value.toString(), "UTF-8") + "&");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	public static class ClientException extends IOException {

		private static final long serialVersionUID = 8220812282980108657L;

		private final int status;
		private final JsonNode error;
		private final JsonNode extras;

		public ClientException(int status, JsonNode error, JsonNode extras) {
			this.status = status;
			this.error = error;
			this.extras = extras;
		}

		public int getStatus() {
			return status;
		}

		public JsonNode getError() {
			return error;
		}

		public JsonNode getExtras() {
			return extras;
		}

		@Override
		public String toString() {
			return "ClientException [status=" + status + ", error=" + error + ", extras=" + extras
					+ "]";
		}
	}

	public static class AuthenticationException extends IOException {
		private static final long serialVersionUID = 5708198564878146725L;
		public static final AuthenticationException INSTANCE = new AuthenticationException();
	}

	public static class NetworkErrorException extends IOException {
		private static final long serialVersionUID = 752159946023801924L;
		public static final NetworkErrorException OFFLINE = new NetworkErrorException(
				"Unable to connect to the Internet");

		private NetworkErrorException(String message) {
			super(message);
		}
	}

	/**
	 * 建立网络连接异常
	 */
	public static class NetworkConnectionException extends NetworkErrorException {

		private static final long serialVersionUID = -7564183205139472996L;

		private NetworkConnectionException(String detailMessage) {
			super(detailMessage);
		}
	}
}
