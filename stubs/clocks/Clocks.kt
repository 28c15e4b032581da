// Stand-in for the Firebase clock type and its system clock.
package clocks

interface Clocks { class SystemClock : Clocks }
