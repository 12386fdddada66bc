/*
 * Stand-in for the robot controller board: the JNI library "robodc" behind the native methods of
 * dalvetor.RoboDC, dalvetor.LCD and dalvetor.Motor. No board is attached here, so this keeps one
 * board in memory and reports each command it takes as one line on Java's System.err.
 *
 * The stand-in board: 4 KiB of RAM, an EEPROM of 8 KiB addressed by 2 bytes (its width), USB chip
 * revision 1, 32 ADC channels, 8 encoders and an LCD of 4 lines of 40 characters. Its sensor
 * inputs are read at usb_init from ROBODC_ADC (values for ADC indices 0..31) and ROBODC_ENCODERS
 * (counts for encoders 0..7), both comma-separated; those not given are 0.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define ARAM_SIZE 4096
#define EEPROM_SIZE 8192
#define EEPROM_WIDTH 2
#define USB_CHIP_REV 1
#define ADC_NUMPORTS 32
#define ENC_NUMPORTS 8
#define MTR_VECLEN 8
#define LCD_LINES 4
#define LCD_COLUMNS 40

static jbyte aram[ARAM_SIZE], eeprom[EEPROM_SIZE], adc[ADC_NUMPORTS], encoders[ENC_NUMPORTS];
static char lcd[LCD_LINES][LCD_COLUMNS + 1];
static int lcd_line, lcd_column;

static void report(JNIEnv *env, const char *format, ...)
{
	char text[256];
	va_list args;
	if ((*env)->ExceptionCheck(env))
		return;		/* a failed call reports nothing */
	va_start(args, format);
	vsnprintf(text, sizeof text, format, args);
	va_end(args);
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jobject err = (*env)->GetStaticObjectField(env, system,
		(*env)->GetStaticFieldID(env, system, "err", "Ljava/io/PrintStream;"));
	jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, err), "println", "(Ljava/lang/String;)V");
	(*env)->CallVoidMethod(env, err, println, (*env)->NewStringUTF(env, text));
}

static int fail(JNIEnv *env, const char *message)
{
	(*env)->ThrowNew(env, (*env)->FindClass(env, "dalvetor/DalveTorError"), message);
	return 0;
}

static int in_range(JNIEnv *env, int address, int length, int size, const char *what)
{
	if (address < 0 || length < 0 || address > size - length)
		return fail(env, what);
	return 1;
}

static void read_inputs(const char *name, jbyte *values, int count)
{
	const char *text = getenv(name);
	for (int i = 0; i < count; i++) {
		char *end = NULL;
		values[i] = text ? (jbyte) strtol(text, &end, 0) : 0;
		text = text && *end == ',' ? end + 1 : NULL;
	}
}

static void lcd_blank(void)
{
	for (int i = 0; i < LCD_LINES; i++)
		memset(lcd[i], ' ', LCD_COLUMNS);
}

static void report_lcd_line(JNIEnv *env)
{
	int end = LCD_COLUMNS;
	while (end > 0 && lcd[lcd_line][end - 1] == ' ')
		end--;
	report(env, "robodc: lcd line %d: \"%.*s\"", lcd_line, end, lcd[lcd_line]);
}

static int lcd_move(JNIEnv *env, int line, int column)
{
	if (line < 0 || line >= LCD_LINES || column < 0 || column > LCD_COLUMNS)
		return fail(env, "lcd position out of range");
	lcd_line = line;
	lcd_column = column;
	return 1;
}

static void lcd_put(JNIEnv *env, jstring string)
{
	const char *text = (*env)->GetStringUTFChars(env, string, NULL);
	for (const char *c = text; *c && lcd_column < LCD_COLUMNS; c++)
		lcd[lcd_line][lcd_column++] = *c;
	(*env)->ReleaseStringUTFChars(env, string, text);
	report_lcd_line(env);
}

JNIEXPORT void JNICALL Java_dalvetor_RoboDC_usb_1init(JNIEnv *env, jobject self)
{
	read_inputs("ROBODC_ADC", adc, ADC_NUMPORTS);
	read_inputs("ROBODC_ENCODERS", encoders, ENC_NUMPORTS);
	lcd_blank();
	report(env, "robodc: usb init, stand-in board");
}

static void memory_read(JNIEnv *env, jbyte *memory, int size, const char *what, int address, int length, jbyteArray buffer)
{
	if (in_range(env, address, length, size, "read outside the board's memory")) {
		(*env)->SetByteArrayRegion(env, buffer, 0, length, memory + address);
		report(env, "robodc: %s read %d bytes at %d", what, length, address);
	}
}

static void memory_write(JNIEnv *env, jbyte *memory, int size, const char *what, int address, int length, jbyteArray buffer)
{
	if (in_range(env, address, length, size, "write outside the board's memory")) {
		(*env)->GetByteArrayRegion(env, buffer, 0, length, memory + address);
		report(env, "robodc: %s write %d bytes at %d", what, length, address);
	}
}

JNIEXPORT void JNICALL Java_dalvetor_RoboDC_aram_1read(JNIEnv *env, jobject self, jint address, jint length, jbyteArray buffer)
{
	memory_read(env, aram, ARAM_SIZE, "aram", address, length, buffer);
}

JNIEXPORT void JNICALL Java_dalvetor_RoboDC_aram_1write(JNIEnv *env, jobject self, jint address, jint length, jbyteArray buffer)
{
	memory_write(env, aram, ARAM_SIZE, "aram", address, length, buffer);
}

JNIEXPORT void JNICALL Java_dalvetor_RoboDC_eeprom_1read(JNIEnv *env, jobject self, jint address, jint length, jbyteArray buffer)
{
	memory_read(env, eeprom, EEPROM_SIZE, "eeprom", address, length, buffer);
}

JNIEXPORT void JNICALL Java_dalvetor_RoboDC_eeprom_1write(JNIEnv *env, jobject self, jint address, jint length, jbyteArray buffer)
{
	memory_write(env, eeprom, EEPROM_SIZE, "eeprom", address, length, buffer);
}

JNIEXPORT jint JNICALL Java_dalvetor_RoboDC_get_1eeprom_1width(JNIEnv *env, jobject self)
{
	report(env, "robodc: eeprom width %d", EEPROM_WIDTH);
	return EEPROM_WIDTH;
}

JNIEXPORT jint JNICALL Java_dalvetor_RoboDC_get_1usb_1chip_1rev(JNIEnv *env, jobject self)
{
	report(env, "robodc: usb chip rev %d", USB_CHIP_REV);
	return USB_CHIP_REV;
}

JNIEXPORT void JNICALL Java_dalvetor_RoboDC_usb_1renumerate(JNIEnv *env, jobject self)
{
	report(env, "robodc: usb renumerate");
}

JNIEXPORT jint JNICALL Java_dalvetor_RoboDC_adc_1get_1values(JNIEnv *env, jobject self, jbyteArray mailbox)
{
	int count = (*env)->GetArrayLength(env, mailbox);
	if (count > ADC_NUMPORTS)
		count = ADC_NUMPORTS;
	(*env)->SetByteArrayRegion(env, mailbox, 0, count, adc);
	report(env, "robodc: adc read %d values", count);
	return count;
}

JNIEXPORT void JNICALL Java_dalvetor_RoboDC_set_1motor_1vec(JNIEnv *env, jobject self, jint number, jbyteArray vector)
{
	jbyte v[MTR_VECLEN];
	(*env)->GetByteArrayRegion(env, vector, 0, MTR_VECLEN, v);
	report(env, "robodc: motor vector %d: %d %d %d %d %d %d %d %d", number, v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7]);
}

JNIEXPORT void JNICALL Java_dalvetor_RoboDC_servo_1enable_1port(JNIEnv *env, jobject self, jint port, jint enable)
{
	report(env, "robodc: servo %d enable %d", port, enable);
}

JNIEXPORT void JNICALL Java_dalvetor_RoboDC_servo_1set_1port(JNIEnv *env, jobject self, jint port, jint pulse_width)
{
	report(env, "robodc: servo %d pulse width 0x%x", port, pulse_width);
}

JNIEXPORT void JNICALL Java_dalvetor_RoboDC_encoder_1enable_1all(JNIEnv *env, jobject self, jint enable)
{
	report(env, "robodc: encoders enable %d", enable);
}

JNIEXPORT void JNICALL Java_dalvetor_RoboDC_encoder_1configure(JNIEnv *env, jobject self, jint encoder_num, jint socket, jint type)
{
	report(env, "robodc: encoder %d configure socket %d type %d", encoder_num, socket, type);
}

JNIEXPORT void JNICALL Java_dalvetor_RoboDC_encoder_1get_1counts(JNIEnv *env, jobject self, jbyteArray mailbox)
{
	(*env)->SetByteArrayRegion(env, mailbox, 0, ENC_NUMPORTS, encoders);
	report(env, "robodc: encoder counts read");
}

JNIEXPORT void JNICALL Java_dalvetor_RoboDC_encoder_1reset_1count(JNIEnv *env, jobject self, jint port)
{
	if (in_range(env, port, 1, ENC_NUMPORTS, "encoder out of range")) {
		encoders[port] = 0;
		report(env, "robodc: encoder %d reset", port);
	}
}

JNIEXPORT void JNICALL Java_dalvetor_RoboDC_encoder_1reset_1counts(JNIEnv *env, jobject self)
{
	memset(encoders, 0, sizeof encoders);
	report(env, "robodc: encoders reset");
}

JNIEXPORT void JNICALL Java_dalvetor_LCD_clear(JNIEnv *env, jobject self)
{
	lcd_blank();
	lcd_line = lcd_column = 0;
	report(env, "robodc: lcd clear");
}

JNIEXPORT void JNICALL Java_dalvetor_LCD_writeLine(JNIEnv *env, jobject self, jint line, jstring line_text)
{
	if (lcd_move(env, line, 0)) {
		memset(lcd[line], ' ', LCD_COLUMNS);
		lcd_put(env, line_text);
	}
}

JNIEXPORT void JNICALL Java_dalvetor_LCD_setCursor(JNIEnv *env, jobject self, jint line, jint column)
{
	if (lcd_move(env, line, column))
		report(env, "robodc: lcd cursor %d %d", line, column);
}

JNIEXPORT void JNICALL Java_dalvetor_LCD_writeString(JNIEnv *env, jobject self, jstring string)
{
	lcd_put(env, string);
}

JNIEXPORT void JNICALL Java_dalvetor_Motor_setSpeed(JNIEnv *env, jclass motor, jint number, jint speed)
{
	report(env, "robodc: motor %d speed %d", number, speed);
}

JNIEXPORT void JNICALL Java_dalvetor_Motor_setMotorPair(JNIEnv *env, jclass motor, jint motor1, jint motor2, jint speed)
{
	report(env, "robodc: motors %d %d speed %d", motor1, motor2, speed);
}

JNIEXPORT void JNICALL Java_dalvetor_Motor_stopAll(JNIEnv *env, jclass motor)
{
	report(env, "robodc: all motors stop");
}
