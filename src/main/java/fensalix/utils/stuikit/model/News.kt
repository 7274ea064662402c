package fensalix.utils.stuikit.model

/** What STNewsDialog shows; "see more" opens newsUriString. */
data class News(
    val newsUriString: String,
    val imageUriString: String,
    val title: String,
    val body: String,
    val buttonText: String?
)
