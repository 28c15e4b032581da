// Stand-in for the AndroidX photo picker request.
package pickrequest

import pickcontracts.PickMedia

class MediaRequest { var mediaType: PickMedia.VisualMediaType = PickMedia.ImageOnly.INSTANCE }
