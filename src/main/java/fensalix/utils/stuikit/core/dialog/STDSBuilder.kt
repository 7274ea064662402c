package fensalix.utils.stuikit.core.dialog
