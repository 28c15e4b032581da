// Stand-in for the media library's queued record.
package records

class Record
