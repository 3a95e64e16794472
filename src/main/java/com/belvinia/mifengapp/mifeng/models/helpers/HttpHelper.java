/*
 * Sends the app's HTTP requests through one OkHttp client set up with a pinned trust manager,
 * HTTP/1.1 only, and 20 s connect and 60 s read timeouts. The public get, post, postJson and
 * multipartPost methods build a request with the offline check, encoding, User-Agent and app
 * headers, and resolve the path against the current host through a URL cache. getResponse then
 * runs the request, decompresses the body and rejects responses whose host changed. It parses the
 * JSON, attaches selected response headers, and maps the status field to a result or an exception.
 * Network failures notify the host helper before being rethrown.
 */
package com.belvinia.mifengapp.mifeng.models.helpers;

import android.webkit.MimeTypeMap;

import com.baidu.location.BDLocation;
import com.facebook.stetho.okhttp.StethoInterceptor;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;
import com.squareup.okhttp.Protocol;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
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

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.http.util.ByteArrayBuffer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpHelper {

	/**
	 * Header names copied from each app response into the extras object that getResponse attaches
	 * to the parsed JSON and passes to ClientException.
	 */
	public static final String HEADER_FIELD_NAME_COOKIE = "Set-Cookie";
	public static final String HEADER_FIELD_NAME_UPLOAD_ALL_CONTACTS = "X-Upload-All-Contacts";
	public static final String HEADER_FILED_NAME_APP_CONFIG_VERSION = "X-App-Config-Version";

	/**
	 * Key under which getResponse stores those headers in the returned node; status and error are
	 * read from the server's JSON body.
	 */
	public static final String RESPONSE_FIELD_NAME_EXTRAS = "extras";
	private static final String RESPONSE_FIELD_NAME_STATUS = "status";
	private static final String RESPONSE_FIELD_NAME_ERROR = "error";

	private Logger logger = LoggerFactory.getLogger(HttpHelper.class);
	private OkHttpClient client;
	private JacksonMapper jacksonMapper;
	private Map<String, String> extraHeaders;
	private LocationHelper locationHelper;
	private NetworkHelper networkHelper;
	private HostHelper hostHelper;
	/**
	 * Two-level cache: root URL, then path (including any query string), mapped to the built URL,
	 * so repeated requests reuse the same URL object.
	 */
	private Map<String, HashMap<String, URL>> urlsCache;

	/**
	 * extraHeaders is kept by reference and added to every app request; the helpers are fetched
	 * once from AppFacade, so they must exist before this object is built.
	 */
	public HttpHelper(Map<String, String> extraHeaders) {
		client = new OkHttpClient();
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
			// Null key managers means no client certificate is offered; the pinned trust manager
			// alone decides which server chains are accepted.
			sslContext.init(null, tmList, random);
			client.setSslSocketFactory(sslContext.getSocketFactory());
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (KeyManagementException e) {
			throw new RuntimeException(e);
		}
		client.setProtocols(Arrays.asList(Protocol.HTTP_1_1));
		client.setHostnameVerifier(ServerHostnameVerifier.INSTANCE);
		client.setConnectTimeout(20, TimeUnit.SECONDS);
		client.setReadTimeout(60, TimeUnit.SECONDS);

		// The Stetho network interceptor is added only in dev mode, so traffic can be inspected
		// there.
		if (MainApplication.isDevMode()) {
			client.networkInterceptors().add(new StethoInterceptor());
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

	/**
	 * Resolves against whatever host the host helper reports now, so after a host switch new
	 * requests use the new root while entries for the old root stay cached.
	 */
	private URL getUrl(String path) {
		return getUrl(hostHelper.getCurrentHost(), path);
	}

	public Map<String, String> getExtraHeaders() {
		return extraHeaders;
	}

	/**
	 * Builds on createRequestBuilder, so it throws the offline exception when there is no
	 * connection. Each call gets a fresh random request id, then every extra header, the stored
	 * cookie if any, and longitude/latitude only when the user is authenticated, the location
	 * prompt has been shown and a location is available.
	 */
	public Request.Builder createAppRequestBuilder(URL url) {
		Request.Builder builder = createRequestBuilder(url);
		builder.addHeader("X-Request-Id", UUID.randomUUID().toString());
		for (Map.Entry<String, String> header : extraHeaders.entrySet()) {
			builder.addHeader(header.getKey(), header.getValue().toString());
		}

		UserService.AppUserInfo info = AppFacade.instance().getUserService().getAppUserInfo();
		if (info != null && info.getCookie() != null) {
			builder.addHeader("Cookie", info.getCookie());
		}

		BDLocation location = null;
		if (AppFacade.instance().getUserService().isAuthenticated()) {
			if (PrePermissionHelper.isLocationPromptShown()) {
				location = locationHelper.getLocation();
			}
		}

		if (location != null) {
			builder.addHeader("X-App-Longitude", String.valueOf(location.getLongitude()));
			builder.addHeader("X-App-Latitude", String.valueOf(location.getLatitude()));
		}
		if (MainApplication.isActive()) {
			builder.addHeader("X-Background-Request", String.valueOf(1));
		}
		return builder;
	}

	/**
	 * Appends the query string to the path before resolving, e.g. path "feed" with {page=2}
	 * becomes "feed?page=2"; with no non-null params the path is used unchanged.
	 */
	private Request.Builder createGetRequestBuilder(String path, Map<String, Object> params) {
		StringBuilder urlBuilder = new StringBuilder(130).append(path);
		URL url = getUrl(appendParamSeq(urlBuilder, params));
		return createAppRequestBuilder(url);
	}

	@SneakyThrows
	private Request.Builder createRequestBuilder(URL url) {
		if (!networkHelper.isConnected()) {
			throw NetworkErrorException.OFFLINE;
		}
		Request.Builder builder = new Request.Builder().url(url).header("Accept-Encoding",
				"gzip,deflate");

		builder.addHeader("User-Agent", System.getProperty("http.agent"));
		return builder;
	}

	/**
	 * The path is relative to the current host; the result comes from getResponse, so any status
	 * other than 0 surfaces as an exception.
	 */
	public JsonNode get(String path, Map<String, Object> params) {
		Request.Builder builder = createGetRequestBuilder(path, params);
		Request request = builder.build();
		return getResponse(request);
	}

	/**
	 * Takes an absolute URL and uses a fresh default client, so no app headers, timeouts, offline
	 * check or getHttpResponse error handling apply. The body must be a JSON object, because it is
	 * cast to ObjectNode.
	 */
	public JsonNode getOutServer(String path) throws IOException {
		Request.Builder builder = new Request.Builder();
		builder = builder.url(new URL(path));
		Request request = builder.build();
		OkHttpClient outClient = new OkHttpClient();
		Response response = outClient.newCall(request).execute();
		InputStream stream = null;
		String text;
		try {
			stream = getInputStream(response);
			text = IOUtils.toString(stream, "UTF-8");
		} finally {
			IOUtils.closeQuietly(stream);
		}
		ObjectNode node = (ObjectNode) jacksonMapper.readTree(text);
		return node;
	}

	/**
	 * Fetches an absolute URL with the given User-Agent replacing the system one; the shared
	 * client and the host check of the private overload still apply.
	 */
	public String getResponseAsString(String path, String userAgent) throws IOException {
		Request.Builder builder = createRequestBuilder(new URL(path));
		builder.removeHeader("User-Agent");
		builder.addHeader("User-Agent", userAgent);
		Request request = builder.build();
		return getResponseAsString(request);
	}

	/**
	 * Downloads an absolute URL as raw bytes with a Referer header, decompressing per
	 * Content-Encoding; there is no JSON or status handling.
	 */
	public byte[] get(String path, String referer) throws IOException {
		Request.Builder builder = createRequestBuilder(new URL(path));
		builder.addHeader("Referer", referer);
		Request request = builder.build();
		Response response;
		InputStream stream = null;
		try {
			response = getHttpResponse(request);
			stream = getInputStream(response);
			return IOUtils.toByteArray(stream);
		} finally {
			IOUtils.closeQuietly(stream);
		}
	}

	/**
	 * gzip bodies get a GZIPInputStream and deflate bodies an InflaterInputStream whose nowrap
	 * Inflater reads raw deflate data without a zlib header; any other encoding is returned as is.
	 * Closing the returned stream closes the body.
	 */
	public InputStream getInputStream(Response response) throws IOException {
		InputStream stream = response.body().byteStream();
		if ("gzip".equalsIgnoreCase(response.header("Content-Encoding"))) {
			stream = new GZIPInputStream(stream);
		} else if ("deflate".equalsIgnoreCase(response.header("Content-Encoding"))) {
			stream = new InflaterInputStream(stream, new Inflater(true));
		}
		return stream;
	}

	/**
	 * Same error handling as getHttpResponse, but each call builds a new client with the same
	 * protocol, hostname verifier, timeouts and dev interceptor, and without the constructor's SSL
	 * socket factory.
	 */
	public Response getNotSaveHttpResponse(Request request) throws IOException {
		try {
			OkHttpClient outClient = new OkHttpClient();
			outClient.setProtocols(Arrays.asList(Protocol.HTTP_1_1));
			outClient.setHostnameVerifier(ServerHostnameVerifier.INSTANCE);
			outClient.setConnectTimeout(20, TimeUnit.SECONDS);
			outClient.setReadTimeout(60, TimeUnit.SECONDS);

			if (MainApplication.isDevMode()) {
				outClient.networkInterceptors().add(new StethoInterceptor());
			}
			Response response = outClient.newCall(request).execute();
			TrafficStats2.getInstance().recordRequest(response);
			return response;
		} catch (SocketException e) {
			hostHelper.onNetworkError(request.url());
			EventReporter.reportEventWithValueToUmeng(EventReporter.TrackingEvent.NETWORK_ERROR, "HttpHelper SocketException");
			logger.error("IOException  ", e);
			throw new NetworkConnectionException(e.getMessage());
		} catch (SocketTimeoutException e) {
			hostHelper.onNetworkError(request.url());
			EventReporter.reportEventWithValueToUmeng(EventReporter.TrackingEvent.NETWORK_ERROR, "HttpHelper SocketTimeoutException");
			logger.error("IOException  ", e);
			throw new NetworkConnectionException(e.getMessage());
		} catch (SSLException e) {
			hostHelper.onNetworkError(request.url());
			EventReporter.reportEventWithValueToUmeng(EventReporter.TrackingEvent.NETWORK_ERROR, "HttpHelper SSLException");
			logger.error("IOException  ", e);
			throw e;
		} catch (IOException e) {
			hostHelper.onNetworkError(request.url());
			EventReporter.reportEventWithValueToUmeng(EventReporter.TrackingEvent.NETWORK_ERROR, "HttpHelper IOException");
			logger.error("IOException  ", e);
			throw e;
		}
	}

	/**
	 * Executes on the shared client and records the response for traffic statistics. Every IO
	 * failure first tells the host helper which URL failed, reports a network-error event and logs
	 * it.
	 */
	public Response getHttpResponse(Request request) throws IOException {
		try {
			Response response = client.newCall(request).execute();
			TrafficStats2.getInstance().recordRequest(response);
			return response;
		} catch (SocketException e) {
			hostHelper.onNetworkError(request.url());
			EventReporter.reportEventWithValueToUmeng(EventReporter.TrackingEvent.NETWORK_ERROR, "HttpHelper SocketException");
			logger.error("IOException  ", e);
			throw new NetworkConnectionException(e.getMessage());
		} catch (SocketTimeoutException e) {
			hostHelper.onNetworkError(request.url());
			EventReporter.reportEventWithValueToUmeng(EventReporter.TrackingEvent.NETWORK_ERROR, "HttpHelper SocketTimeoutException");
			logger.error("IOException  ", e);
			throw new NetworkConnectionException(e.getMessage());
		} catch (SSLException e) {
			hostHelper.onNetworkError(request.url());
			EventReporter.reportEventWithValueToUmeng(EventReporter.TrackingEvent.NETWORK_ERROR, "HttpHelper SSLException");
			logger.error("IOException  ", e);
			throw e;
		} catch (IOException e) {
			hostHelper.onNetworkError(request.url());
			EventReporter.reportEventWithValueToUmeng(EventReporter.TrackingEvent.NETWORK_ERROR, "HttpHelper IOException");
			logger.error("IOException  ", e);
			throw e;
		}
	}

	/**
	 * Returns true when a GET of rootUrl + "app/ping" answers 200, and false at once when offline,
	 * on any exception, or on any other status. With testConnectionLatency, a round trip over
	 * 10000 ms also fails: 12000 ms elapsed gives false even after a 200.
	 */
	public boolean ping(String rootUrl, boolean testConnectionLatency) {
		if (!networkHelper.isConnected()) {
			return false;
		}
		boolean success = true;
		HttpURLConnection urlConnection = null;
		long startTime = System.currentTimeMillis();
		try {
			URL url = getUrl(rootUrl, "ping");
			// Goes through the shared client via OkUrlFactory, so the pinned TLS setup applies,
			// but no app headers are added.
			urlConnection = new OkUrlFactory(client).open(url);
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
			IOUtils.close(urlConnection);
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

	/**
	 * These overloads only choose the content type.
	 */
	public JsonNode multipartPost(String path, Map<String, Object> params) {
		return multipartPost(path, "multipart/form-data", params);
	}

	public JsonNode multipartPost(String path, Map<String, Object> params, String contentType) {
		return multipartPost(path, contentType, params);
	}

	/**
	 * A GIF switches the content type to image/gif; the file is only inspected here, and is sent
	 * only if it is also in params.
	 */
	public JsonNode multipartPost(String path, Map<String, Object> params, File file) {
		String ct = "multipart/form-data";
		if (com.xinlan.imageeditlibrary.editimage.utils.ImageFileUtils.isGif(file)) {
			ct = "image/gif";
		}
		return multipartPost(path, ct, params);
	}

	/**
	 * Builds the whole body in memory: one part per non-null param, one per element of a List
	 * (repeating the same name), then the closing delimiter. The boundary is "----" plus the
	 * current time in hex. Content-Type and Content-Length come from that buffer, and the response
	 * goes through getResponse.
	 */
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

		// Closing "--boundary--" line; without it the server cannot find the end of the last part.
		appendPayload(buffer, "--");
		appendPayload(buffer, boundary);
		appendPayload(buffer, "--");
		appendPayload(buffer, "\r\n");

		Request.Builder builder = createAppRequestBuilder(getUrl(path));
		builder.addHeader("Content-Type", contentType + "; boundary=" + boundary);
		builder.addHeader("Content-Length", String.valueOf(buffer.length()));
		builder.post(RequestBody.create(MediaType.parse(contentType + "; boundary=" + boundary), buffer.toByteArray()));

		Request request = builder.build();
		return getResponse(request);
	}

	/**
	 * Writes one part: the delimiter line, Content-Disposition with the key (plus filename for
	 * files), a Content-Type line for files, a blank line, then the value and CRLF. Non-file
	 * values are written with toString.
	 */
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

				// The MIME type comes from the extension after the last dot. An unknown extension
				// falls back only for a GIF; otherwise an IOException escapes through
				// @SneakyThrows and the request is never sent.
				String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
						StringUtils.substringAfterLast(filename, "."));
				if (mimeType == null && com.xinlan.imageeditlibrary.editimage.utils.ImageFileUtils.isGif(file)) {
					mimeType = "multipart/form-data";
				}

				if (mimeType == null) {
					throw new IOException("Can not found MIME type for file: " + filename);
				}

				appendPayload(buffer, "Content-Type: ");
				appendPayload(buffer, mimeType);
				appendPayload(buffer, "\r\n");
				appendPayload(buffer, "\r\n");

				// The whole file is read into the buffer, so memory use grows with file size.
				fileIn = new FileInputStream(file);
				byte[] bytes = IOUtils.toByteArray(fileIn);
				buffer.append(bytes, 0, bytes.length);
				appendPayload(buffer, "\r\n");
			} finally {
				IOUtils.closeQuietly(fileIn);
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

	/**
	 * Each text segment is UTF-8 encoded; the platform always supports UTF-8, so the catch only
	 * satisfies the checked exception.
	 */
	private void appendPayload(ByteArrayBuffer buffer, String value) {
		try {
			byte[] bytes = value.getBytes("UTF-8");
			buffer.append(bytes, 0, bytes.length);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Form POST: params are URL-encoded into the body, with no leading '?' because the builder
	 * starts empty.
	 */
	private Request createAppPostRequest(String path, Map<String, Object> params) {
		Request.Builder builder = createAppRequestBuilder(getUrl(path));
		builder.addHeader("Content-Type", "application/x-www-form-urlencoded");
		StringBuilder pb = new StringBuilder(80);
		builder.post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), appendParamSeq(pb, params)));
		return builder.build();
	}

	/**
	 * Params go into the query string and message becomes the plain-text body.
	 */
	private Request createAppPostRequest(String path, Map<String, Object> params, String message) {
		StringBuilder sb = new StringBuilder(130).append(path);
		Request.Builder builder = createAppRequestBuilder(getUrl(appendParamSeq(sb, params)));
		builder.addHeader("Content-Type", "text/plain;charset=UTF-8");
		builder.post(RequestBody.create(MediaType.parse("text/plain;charset=UTF-8"), message));
		return builder.build();
	}

	private Request createAppPostJsonRequest(String path, String message) {
		Request.Builder builder = createAppRequestBuilder(getUrl(new StringBuilder(130).append(path)
				.toString()));
		builder.addHeader("Content-Type", "application/json");
		builder.post(RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), message));
		return builder.build();
	}

	public JsonNode postJson(String path, String message) {
		Request request = createAppPostJsonRequest(path, message);
		return getResponse(request);
	}

	public JsonNode post(String path, Map<String, Object> params) {
		Request request = createAppPostRequest(path, params);
		return getResponse(request);
	}

	public JsonNode post(String path, Map<String, Object> params, String message) {
		Request request = createAppPostRequest(path, params, message);
		return getResponse(request);
	}

	/**
	 * Like getResponse, but returns the decoded text without JSON parsing or status checks.
	 */
	private String getResponseAsString(Request request) throws IOException {
		InputStream stream = null;
		try {
			String requestHost = request.url().getHost();
			Response httpResponse = getHttpResponse(request);
			stream = getInputStream(httpResponse);

			String responseHost = httpResponse.request().url().getHost();
			if (!requestHost.equals(responseHost)) {
				throw NetworkErrorException.OFFLINE;
			}

			return IOUtils.toString(stream, "UTF-8");
		} finally {
			IOUtils.closeQuietly(stream);
		}
	}

	/**
	 * Parses the body as a JSON object and adds an extras node holding the Set-Cookie,
	 * upload-contacts and config-version headers (null when absent). The status decides the
	 * outcome: 0 returns the node, 2 throws the shared AuthenticationException, and any other
	 * value throws ClientException. An empty body or a missing status throws JsonParseException.
	 */
	@SneakyThrows
	private JsonNode getResponse(Request request) {
		InputStream stream = null;
		try {
			String requestHost = request.url().getHost();
			Response httpResponse = getHttpResponse(request);
			stream = getInputStream(httpResponse);

			// If the final request's host differs from the one sent, as after a redirect to
			// another host, the result is treated as being offline.
			String responseHost = httpResponse.request().url().getHost();
			if (!requestHost.equals(responseHost)) {
				throw NetworkErrorException.OFFLINE;
			}

			String text = IOUtils.toString(stream, "UTF-8");
			if (text.length() == 0) {
				throw new JacksonMapper.JsonParseException("Empty response received from " + request.url());
			}

			ObjectNode node = (ObjectNode) jacksonMapper.readTree(text);
			ObjectNode extras = JsonNodeFactory.instance.objectNode();
			extras.put(HEADER_FIELD_NAME_COOKIE, httpResponse.header(HEADER_FIELD_NAME_COOKIE));
			extras.put(HEADER_FIELD_NAME_UPLOAD_ALL_CONTACTS,
					httpResponse.header(HEADER_FIELD_NAME_UPLOAD_ALL_CONTACTS));

			extras.put(HEADER_FILED_NAME_APP_CONFIG_VERSION, httpResponse.header(HEADER_FILED_NAME_APP_CONFIG_VERSION));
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
				// A non-zero status other than 2 is expected to carry an error object; data is
				// copied into it so callers can read it from ClientException.
				ObjectNode error = (ObjectNode) node.get(RESPONSE_FIELD_NAME_ERROR);
				if (node.has("data")) {
					error.put("data", node.get("data"));
				}

				throw new ClientException(status, error, extras);
			}
		} finally {
			IOUtils.closeQuietly(stream);
		}
	}

	/**
	 * Delegates to the TypeReference overload.
	 */
	public <V> V parse(JsonNode node, Class<V> type, String fieldName) throws JacksonMapper.JsonParseException {
		return parse(node, JacksonMapper.typeReference(type), fieldName);
	}

	/**
	 * A null result from the mapper throws JsonParseException, so callers never get null.
	 */
	public <V> V parse(JsonNode node, TypeReference<V> type, String fieldName) throws JacksonMapper.JsonParseException {
		Object value = jacksonMapper.fromJson(node, type, fieldName);
		if (value == null) {
			throw new JacksonMapper.JsonParseException("Fail to parse field: " + fieldName + " to type: "
					+ type.getType() + " from json: " + node);
		}
		return (V) value;
	}

	/**
	 * Appends key=value& for each non-null param, in map iteration order and once per element for
	 * a Collection, after whatever sb already holds. If params were added and sb was not empty,
	 * '?' is inserted before them; the trailing '&' is always cut. Example: "feed" with {page=2,
	 * tag=[a,b]} gives "feed?page=2&tag=a&tag=b"; an empty sb with {a=1} gives "a=1".
	 */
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

	/**
	 * Only the value is URL-encoded; the key is appended as given.
	 */
	private void appendParam(StringBuilder sb, String key, Object value) {
		try {
			sb.append(key + "=" + URLEncoder.encode(value.toString(), "UTF-8") + "&");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Thrown for any status other than 0 and 2; extras carries the response headers that
	 * getResponse collected.
	 */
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
		/**
		 * One shared instance is thrown every time, so its stack trace points to class
		 * initialisation, not to the failing call.
		 */
		public static final AuthenticationException INSTANCE = new AuthenticationException();
	}

	public static class NetworkErrorException extends IOException {
		private static final long serialVersionUID = 752159946023801924L;
		/**
		 * Shared instance thrown both when there is no connection and when the response host
		 * changes; its stack trace is likewise from class initialisation.
		 */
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

		/**
		 * Private, so only HttpHelper creates these, for socket errors and timeouts.
		 */
		private NetworkConnectionException(String detailMessage) {
			super(detailMessage);
		}
	}
}
