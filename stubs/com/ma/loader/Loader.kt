// Stand-in for the loader library's spinner types.
package com.ma.loader

class Loader {
    enum class Type { BALLS }
}
