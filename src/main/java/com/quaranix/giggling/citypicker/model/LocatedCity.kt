package com.quaranix.giggling.citypicker.model

/**
 * Where the user is, as the app found it (GPS or the last pick): shown in the picker's "当前定位"
 * block. It is a SourceCity without an id (0), so a listener that takes source cities can take it
 * too; when the picker's data has a city of that name, the picker hands out that city instead.
 */
class LocatedCity(
    name: String?,
    province: String?,
    lng: String?,
    lat: String?
) : SourceCity(0, 0, name.orEmpty(), name.orEmpty(), "", "", lng.orEmpty(), lat.orEmpty(), "", province.orEmpty())
