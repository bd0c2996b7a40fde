/*
 * Holds process-wide static values: a shared ActivationHelper, fixed int arrays returned through
 * getters, strings that ColorStyle.codec decodes from int arrays when the class loads, and three
 * mutable fields (user name, start time, token) with static accessors. Java runs static
 * initializers in source order. The helper is built first, and each decoded string comes after the
 * array it reads, so moving declarations around changes what is already assigned when each
 * initializer runs.
 */
package app.editor.text;

import com.intellij.openapi.ui.Messages;

public final class Config {
   public static final ActivationHelper helper;

   static {
      // Runs before every field initializer below, so any read of the arrays or strings during
      // this construction would see null.
      helper = new ActivationHelper(null);
   }

   /**
    * Each array getter returns the stored array itself rather than a copy, so a caller that writes
    * into it changes the value every other caller sees.
    */
   public static final int[] getKeyA() {
      return keyA;
   }

   public static final int[] getKeyB() {
      return keyB;
   }

   public static final int[] getKeyC() {
      return keyC;
   }

   public static final int[] getKeyD() {
      return keyD;
   }

   public static final int[] getKeyE() {
      return keyE;
   }

   public static final int[] getKeyF() {
      return keyF;
   }

   public static final int[] getKeyG() {
      return keyG;
   }

   public static final int[] getKeyH() {
      return keyH;
   }

   public static final String getSuffix() {
      return suffix;
   }

   public static final int version = 114144970;
   private static final int[] keyA = new int[]{72, 31};
   private static final int[] keyB = new int[]{72, 60};
   private static final int[] keyC = new int[]{55, 57, 62, 38, 68, 57, 54, 9};
   private static final int[] keyD = new int[]{33, 57, 52, 64, 21, 9};
   private static final int[] keyE = new int[]{36, 1, 2, 40, 68, 38, 52, 25, 62, 57, 62, 40, 6, 8, 39, 25, 37, 19, 72, 7, 21, 2, 72, 62, 39, 19, 62, 57, 23, 4, 42, 65};
   private static final int[] keyF = new int[]{3, 57, 63, 56, 42, 9};
   /**
    * decodeTail reads keyF, which is assigned one line above; if this line moved above the keyF
    * declaration, it would pass null.
    */
   private static final String label = ColorStyle.codec.decodeTail(keyF, 1, 1);
   private static final String prefix = ColorStyle.codec.decodeToString(new int[]{26, 38});
   private static final String suffix = ColorStyle.codec.decodeToString(new int[]{63, 27, 63, 69});
   private static final int[] keyG = new int[]{54, 57, 2, 33, 58, 9};
   /**
    * Depends on keyG being assigned first, for the same source-order reason as label.
    */
   private static final String hint = ColorStyle.codec.decodeTail(keyG, 1, 1);
   private static final int[] keyH = new int[]{55, 6, 23, 5, 23, 3, 9, 59, 39, 64, 39, 73, 39, 3, 39, 38, 37, 25, 68, 62, 3, 59, 37, 36, 63, 19, 52, 19, 62, 8, 58, 64, 26, 38, 37, 62, 6, 36, 52, 8};
   public static final int seedValue = 473846;
   public static final int flags = 91204416;
   public static final int sizeLimit = 60;
   /**
    * These three are plain statics with no synchronization, and they hold null, 0 and null until
    * their setters are first called.
    */
   private static String userName;
   private static long startTime;
   private static String token;

   public static final String getHint() {
      return hint;
   }

   public static final String getPrefix() {
      return prefix;
   }

   public static final String getLabel() {
      return label;
   }

   public static final String getUserName() {
      return userName;
   }

   public static final void setUserName(String userName) {
      Config.userName = userName;
   }

   public static final long getStartTime() {
      return startTime;
   }

   public static final void setStartTime(long startTime) {
      Config.startTime = startTime;
   }

   public static final String getToken() {
      return token;
   }

   public static final void setToken(String token) {
      Config.token = token;
   }

   private static final long sessionStart = System.currentTimeMillis();
   private static final int[] licenseTitle = TextCodec.placeholder(47);
   private static final int[] autoAssignTitle = TextCodec.placeholder(48);

   public static long nowSeconds() {
      return helper.currentEpochSeconds();
   }

   public static String emptyText() {
      return "";
   }

   /** Fixed for the process: its start in milliseconds, base 36. */
   public static String sessionStamp() {
      return Long.toString(sessionStart, 36);
   }

   public static java.util.Map<String, String> aliasTable() {
      return java.util.Collections.emptyMap();
   }

   public static boolean hasInstallDate() {
      return false;
   }

   public static int[] graceDaysLabel() {
      return TextCodec.placeholder(40);
   }

   public static int[] productFamilyLabel() {
      return TextCodec.placeholder(41);
   }

   public static int[] sessionCounterLabel() {
      return TextCodec.placeholder(42);
   }

   public static int[] seedLabel() {
      return TextCodec.placeholder(43);
   }

   public static int[] secondaryRootCertificate() {
      return null;
   }

   /** Returns flag when one of the encoded markers decodes to label, else 0. */
   public static int flagIfListed(int[][] markers, String label, int flag) {
      for (int[] marker : markers) {
         if (ColorStyle.codec.decodeToString(marker).equals(label)) {
            return flag;
         }
      }
      return 0;
   }

   /** The licence dialog: the decoded summary, titled by whether the licence is to be auto-assigned. */
   public static void showLicenseDialog(int[] summary, boolean autoAssign) {
      Messages.showInfoMessage(ColorStyle.codec.decodeToString(summary), ColorStyle.codec.decodeToString(autoAssign ? autoAssignTitle : licenseTitle));
   }
}
