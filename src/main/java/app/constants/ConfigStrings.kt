/*
 * Holds shared string literals (map keys, tags, type names, message fragments and a format
 * pattern) in one Kotlin object that other code reads by property name. Every property is a var,
 * so an assignment anywhere changes the value for every later reader in the process, and nothing
 * here synchronizes those writes.
 */
package app.constants

/**
 * By Kotlin object rules, the single instance is created on first access to any property.
 */
object ConfigStrings {

    var emailKey = "email"
    var versionKey = "v"
    var stateKey = "state"

    var statusKey = "status"
    var referenceKey = "reference"
    var bluetoothProtocolKey = "bluetoothProtocol"
    var commaSeparator = ","
    var deviceTag = "iball8735_9806"

    var idKey = "id"
    var clientIdKey = "clid"

    var closingBracket = "]"

    /**
     * The value carries its own trailing newline, so a caller that appends another one produces a
     * blank line.
     */
    var twentyNewline = "20\n"
    var sixString = "6"
    var periodCountKey = "period_count"

    var emptyValue = ""
    var emptyString = ""

    var asbestosPackage = "ohs.asbestos"

    var zziTag = "zzi"
    var hbTag = "hb"
    var tphvTag = "tphv"

    var heightRangeError = "Height is too small or too large."
    var mmPerM = "mm/m"
    var jpegExtension = ".jpeg"

    /**
     * The trailing space keeps text appended directly after it separated.
     */
    var inputMergerErrorPrefix = "Could not create Input Merger "

    var closeIconHint = "Please set end drawable using R.attr#closeIcon."

    var experimentSuffix = "_exp"
    var priceSuffix = "_price"
    var eventPayloadsKey = "event_payloads"

    var appOpenType = "AppOpen"
    var interstitialType = "interstitial"
    var smartBannerType = "SMART_BANNER"

    /**
     * This starts with a comma and ends with an equals sign, so it fits between earlier text and
     * an appended value.
     */
    var measuringSeparator = ", mIsMeasuring="

    var workSpecName = "WorkSpec"

    var itemAlreadyOwnedCode = "ITEM_ALREADY_OWNED"

    var bitsPerSampleKey = "v-bits-per-sample"

    var rawPrefixKeyError = "Keys with output prefix type raw should not have an id requirement."

    var licenseClientName = "LicenseClient"

    /**
     * This opens a parenthesis that nothing in this object closes.
     */
    var memoizePrefix = "Suppliers.memoize("
    var bt709ColorSpace = "BT709"

    var aesAlgorithm = "AES"

    /**
     * This is a String.format pattern whose single %d needs one integer argument; formatting it
     * with no argument throws MissingFormatArgumentException.
     */
    var sha384TagSizeError = "Invalid tag size in bytes %d; can be at most 48 bytes for SHA384"

    /**
     * It ends with ": ", so a value concatenated after it follows the colon.
     */
    var negativeSizeError = "negative size: "

    var parcelableArrayCastError = "null cannot be cast to non-null type kotlin.Array<android.os.Parcelable>"
    var peekIntMethod = "peekInt"
    var adManagerCreatorInterface = "com.google.android.gms.ads.internal.client.IAdManagerCreator"

    var remoteCallError = "#007 Could not call remote method."

    var dString = "d"

    var cancellableContinuationCastError = "null cannot be cast to non-null type kotlinx.coroutines.CancellableContinuation<E of kotlinx.coroutines.channels.BufferedChannel>"
}
