/*
 * Wraps BrandPageContent in a themedSurface with the grey_back background colour, passing all
 * seven arguments through in the same order. BrandPageContent returns a function, which is then
 * invoked with the surface's content scope as its argument.
 */
package app.filter

import by.elmera.apps.ixvivel.R
import by.elmera.network.Brand
import by.elmera.network.Sneaker
import app.ui2.themedSurface
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource

@Composable
internal fun BrandPageSurface(
    brand: Brand,
    backIcon: Boolean,
    filtersApplied: Boolean,
    onBack: () -> Unit,
    onFiltersClick: () -> Unit,
    sneakers: List<Sneaker>,
    onSneakerClick: (Sneaker) -> Unit
) = themedSurface(
    color = colorResource(id = R.color.grey_back),
    content = {
        BrandPageContent(
            brand,
            backIcon,
            filtersApplied,
            onBack,
            onFiltersClick,
            sneakers,
            onSneakerClick
        )(this)
    }
)
