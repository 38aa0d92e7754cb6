/*
 * Callback that stores each TextField edit in the view model's comment.
 */
package ru.beltarel.agrohistory.frg.fitoanalyze

class CommentTextChange(
    private val viewModel: RecommendationViewModel
) : (String) -> Unit {
    override fun invoke(it: String) {
        viewModel.comment = it
    }
}
