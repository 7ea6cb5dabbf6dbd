package compat

import android.media.AudioAttributes

object AudioAttrs {
    fun newBuilder() = AudioAttributes.Builder()
    fun setContentType(builder: AudioAttributes.Builder, type: Int): AudioAttributes.Builder = builder.setContentType(type)
    fun setUsage(builder: AudioAttributes.Builder, usage: Int): AudioAttributes.Builder = builder.setUsage(usage)
    fun build(builder: AudioAttributes.Builder): AudioAttributes = builder.build()
}
