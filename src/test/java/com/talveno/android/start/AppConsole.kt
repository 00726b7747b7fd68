// The README's start command: starts the backend and sign-in stand-ins on this machine, then runs the app
// in Robolectric as a device would (the manifest's TalveNoApplication, the launcher's SplashActivity) and
// takes plain commands on standard input, one per line:
//   show | tap <id or text> | type <id or text> <text> (id#n: the n-th view with that id) | scroll [<id or text> | up] | scroll <id> left|right | back | wait <ms> | screenshot <file.png> | quit
// (a text with spaces is given in quotes: tap "Edit profile")
//   and the device's: notification | widget | push | token | open | picture | allow | deny | reboot (DeviceSystem)
//   and its settings, Fit data and Remote Config: lock on|off | net off|on | screen off|on | fit <steps|weight|glucose|...> <value> | config <Key=value ...>
package com.talveno.android.start

import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import server.api.LocalServers
import java.io.File
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.system.exitProcess

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppConsole {

    @Test
    fun run() {
        val lines = LinkedBlockingQueue<String>()
        Thread { System.`in`.bufferedReader().forEachLine { lines.put(it) }; lines.put("quit") }.apply { isDaemon = true }.start()
        val device = Device().launch()
        println(device.describe())
        while (true) {
            val line = lines.poll(50, TimeUnit.MILLISECONDS)?.trim()
            if (line == null) { device.run(100); continue }
            val (command, rest) = line.split(Regex("\\s+"), 2).let { it[0] to it.getOrElse(1) { "" } }
            val key = if (rest.startsWith('"')) rest.substringAfter('"').substringBefore('"') else rest.substringBefore(' ')
            val value = rest.removePrefix(if (rest.startsWith('"')) "\"$key\"" else key).trim().removeSurrounding("\"")
            try {
                when (command) {
                    "" -> continue
                    "show" -> {}
                    "tap" -> device.tap(rest.removeSurrounding("\"")).run(1000)
                    "type" -> device.type(key, value)
                    "scroll" -> device.scroll(rest.removeSurrounding("\""))
                    "back" -> device.back().run(1000)
                    "wait" -> device.run(rest.toLongOrNull() ?: 1000)
                    "screenshot" -> File(rest.ifEmpty { "screen.png" }).also { device.screenshot(it); println("saved ${it.absolutePath}") }
                    "notification" -> device.system.notification(rest.removeSurrounding("\""))
                    "widget" -> device.system.widget(rest)
                    "push" -> device.system.push(rest)
                    "token" -> device.system.token(rest)
                    "open" -> device.system.open(rest)
                    "picture" -> device.system.picture(rest)
                    "allow", "deny" -> device.system.permission(command == "allow")
                    "reboot" -> device.system.reboot()
                    "fit" -> device.system.fit(rest)
                    "lock" -> device.system.lock(rest != "off")
                    "net" -> device.system.connection(rest != "off")
                    "screen" -> device.system.screen(rest != "off")
                    "config" -> device.system.config(rest)
                    "quit" -> return
                    else -> println("commands: show | tap <id or text> | type <id or text> <text> (id#n: the n-th view with that id) | scroll [<id or text> | up] | back | wait <ms> | screenshot <file> | quit")
                        .also { println("device: notification <text or action> | widget [id or text] | push <key=value ...> | token <token> | open <url> | picture [file] | allow | deny | reboot") }
                        .also { println("settings: lock on|off | net off|on | screen off|on | fit <steps|weight|glucose|...> <value> | config <Key=value ...>") }
                }
                if (command != "screenshot") println(device.describe())
            } catch (e: Exception) {
                println("! ${e.message}")
            }
        }
    }
}

fun main() {
    UncaughtExceptions.install()
    LocalServers.start()
    val result = JUnitCore.runClasses(AppConsole::class.java)
    result.failures.forEach { println(it.trace) }
    LocalServers.stop()
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}
