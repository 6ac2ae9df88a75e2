/*
 * Stand-in for the live-stream native libraries (live555, av*, sw*, postproc and the JNI part),
 * which are not to be had. Built into libavdevice.so (the other names are empty libraries) with
 * the JNI methods of com.pa.livestream.LiveStream. It does not encode: startStreaming opens a TCP
 * connection to the server ip and port, sends the connection id on one line and an FLV header,
 * then every frame handed over (writeVideoFrame: encoded by the app; onPreviewData: raw preview)
 * goes out as one FLV video tag with its pts in ms. With the device's own encoder (type HW), the
 * device is the source: while streaming a plain grey frame of the set size goes out at the set
 * frame rate. Methods return 0 on success, -1 on failure.
 */
#include <jni.h>
#include <netdb.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <unistd.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char server_ip[256];
static char connection_id[256];
static long server_port;
static int sock = -1;
static long long start_ms;
static int device_fps, device_frame_size;
static pthread_t device_encoder;
static int device_encoding;

static long long now_ms(void)
{
	struct timeval tv;
	gettimeofday(&tv, NULL);
	return (long long) tv.tv_sec * 1000 + tv.tv_usec / 1000;
}

static int send_all(const void *data, size_t length)
{
	const char *p = data;
	while (length > 0) {
		ssize_t n = send(sock, p, length, MSG_NOSIGNAL);
		if (n <= 0)
			return -1;
		p += n;
		length -= n;
	}
	return 0;
}

static void put24(unsigned char *p, unsigned int v)
{
	p[0] = v >> 16;
	p[1] = v >> 8;
	p[2] = v;
}

static void send_tag(const void *bytes, unsigned int length, unsigned int pts)
{
	unsigned char header[11], trailer[4];
	unsigned int size;

	pthread_mutex_lock(&lock);
	if (sock >= 0) {
		header[0] = 9;
		put24(header + 1, length);
		put24(header + 4, pts & 0xffffff);
		header[7] = pts >> 24;
		put24(header + 8, 0);
		size = 11 + length;
		trailer[0] = size >> 24;
		trailer[1] = size >> 16;
		trailer[2] = size >> 8;
		trailer[3] = size;
		if (send_all(header, 11) < 0 || send_all(bytes, length) < 0 || send_all(trailer, 4) < 0) {
			close(sock);
			sock = -1;
		}
	}
	pthread_mutex_unlock(&lock);
}

static void write_tag(JNIEnv *env, jbyteArray data, jint length, unsigned int pts)
{
	jbyte *bytes;

	if (data == NULL || length <= 0)
		return;
	if (length > (*env)->GetArrayLength(env, data))
		length = (*env)->GetArrayLength(env, data);
	bytes = (*env)->GetByteArrayElements(env, data, NULL);
	send_tag(bytes, length, pts);
	(*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
}

/* The device's encoder: one plain frame every 1/fps s until the connection is closed. */
static void *device_frames(void *frame)
{
	int streaming = 1;

	while (streaming) {
		send_tag(frame, device_frame_size, (unsigned int) (now_ms() - start_ms));
		usleep(1000000 / device_fps);
		pthread_mutex_lock(&lock);
		streaming = sock >= 0;
		pthread_mutex_unlock(&lock);
	}
	free(frame);
	return NULL;
}

static void copy_string(JNIEnv *env, jbyteArray str, jint len, char *out, size_t size)
{
	if (len < 0 || (size_t) len >= size)
		len = size - 1;
	if (len > (*env)->GetArrayLength(env, str))
		len = (*env)->GetArrayLength(env, str);
	(*env)->GetByteArrayRegion(env, str, 0, len, (jbyte *) out);
	out[len] = 0;
}

JNIEXPORT jint JNICALL Java_com_pa_livestream_LiveStream_initNative(JNIEnv *env, jobject thiz,
		jobject camera, jint cameraId, jint fps, jint width, jint height, jint bitrate,
		jint iFrameInterval, jint sampleRate, jint channelCount, jint channelBitRate,
		jint streamType, jint videoEncoderType, jint audioEncoderType, jint colorFormat)
{
	if (videoEncoderType != -1 && (width <= 0 || height <= 0 || fps <= 0))
		return -1;
	device_fps = fps;
	device_frame_size = videoEncoderType == 1 ? width * height * 3 / 2 : 0;
	return 0;
}

JNIEXPORT void JNICALL Java_com_pa_livestream_LiveStream_setServerIpNative(JNIEnv *env, jobject thiz,
		jbyteArray ip, jint len)
{
	copy_string(env, ip, len, server_ip, sizeof(server_ip));
}

JNIEXPORT void JNICALL Java_com_pa_livestream_LiveStream_setServerPortNative(JNIEnv *env, jobject thiz,
		jlong port)
{
	server_port = port;
}

JNIEXPORT void JNICALL Java_com_pa_livestream_LiveStream_setConnectionIdNative(JNIEnv *env, jobject thiz,
		jbyteArray id, jint len)
{
	copy_string(env, id, len, connection_id, sizeof(connection_id));
}

JNIEXPORT jint JNICALL Java_com_pa_livestream_LiveStream_startStreaming(JNIEnv *env, jobject thiz)
{
	static const unsigned char flv_header[13] = { 'F', 'L', 'V', 1, 1, 0, 0, 0, 9, 0, 0, 0, 0 };
	struct addrinfo hints, *res;
	char port[16];
	int ret = -1;

	memset(&hints, 0, sizeof(hints));
	hints.ai_family = AF_INET;
	hints.ai_socktype = SOCK_STREAM;
	snprintf(port, sizeof(port), "%ld", server_port);
	pthread_mutex_lock(&lock);
	if (sock < 0 && getaddrinfo(server_ip, port, &hints, &res) == 0) {
		sock = socket(res->ai_family, res->ai_socktype, res->ai_protocol);
		if (sock >= 0 && connect(sock, res->ai_addr, res->ai_addrlen) == 0
				&& send_all(connection_id, strlen(connection_id)) == 0 && send_all("\n", 1) == 0
				&& send_all(flv_header, sizeof(flv_header)) == 0) {
			start_ms = now_ms();
			ret = 0;
			if (device_frame_size > 0)
				device_encoding = pthread_create(&device_encoder, NULL, device_frames,
						memset(malloc(device_frame_size), 128, device_frame_size)) == 0;
		} else if (sock >= 0) {
			close(sock);
			sock = -1;
		}
		freeaddrinfo(res);
	}
	pthread_mutex_unlock(&lock);
	return ret;
}

JNIEXPORT jint JNICALL Java_com_pa_livestream_LiveStream_stopStreaming(JNIEnv *env, jobject thiz)
{
	int ret = -1;

	pthread_mutex_lock(&lock);
	if (sock >= 0) {
		close(sock);
		sock = -1;
		ret = 0;
	}
	pthread_mutex_unlock(&lock);
	if (device_encoding) {
		pthread_join(device_encoder, NULL);
		device_encoding = 0;
	}
	return ret;
}

JNIEXPORT jint JNICALL Java_com_pa_livestream_LiveStream_releaseNative(JNIEnv *env, jobject thiz)
{
	Java_com_pa_livestream_LiveStream_stopStreaming(env, thiz);
	server_ip[0] = 0;
	connection_id[0] = 0;
	server_port = 0;
	return 0;
}

JNIEXPORT void JNICALL Java_com_pa_livestream_LiveStream_writeVideoFrame(JNIEnv *env, jobject thiz,
		jbyteArray data, jint length, jint pts)
{
	write_tag(env, data, length, pts);
}

JNIEXPORT void JNICALL Java_com_pa_livestream_LiveStream_onPreviewData(JNIEnv *env, jobject thiz,
		jbyteArray data, jint length)
{
	write_tag(env, data, length, (unsigned int) (now_ms() - start_ms));
}

JNIEXPORT void JNICALL Java_com_pa_livestream_LiveStream_nativeReleaseSurface(JNIEnv *env, jobject thiz)
{
}
