// Stand-in for androidx.room:room-rxjava3 (not served): the class by which Room's processor knows
// that RxJava 3 return types are supported.
package androidx.room.rxjava3

class Rx3RoomArtifactMarker private constructor()
