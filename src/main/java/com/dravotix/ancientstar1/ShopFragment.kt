/*
 * Shows the shop screen: a list of purchasable products, each with a price-bearing buy button and
 * a bought indicator, plus the player's qubit count. The products cached in the shared activity
 * view model are drawn at once, then redrawn after the shop's getProducts callback succeeds. After
 * that, live product updates change only the buy button and indicator of rows already drawn, found
 * through productViews. A failed fetch opens an error dialog instead.
 */
package com.dravotix.ancientstar1

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.dravotix.ancientstar1.services.ProductInfo
import com.dravotix.ancientstar1.utils.fillContainer

class ShopFragment : Fragment() {
    private val appViewModel by activityViewModels<AppViewModel>()

    private lateinit var itemList: ViewGroup
    private lateinit var qubits: TextView

    /**
     * Maps a product id to its drawn row; show() fills it and the productUpdates observer reads
     * it, so updates can edit rows without rebuilding the list.
     */
    private val productViews = mutableMapOf<String, View>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_shop, container, false)

        view.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            findNavController().navigateUp()
        }

        itemList = view.findViewById(R.id.shop_list)
        qubits = view.findViewById(R.id.qubit_count)

        val errorDialog = MaterialAlertDialogBuilder(requireContext()).apply {
            setTitle(R.string.shop_error_title)
            setMessage(R.string.shop_error_text)
            setNeutralButton(R.string.shop_error_dismiss) { _, _ -> }
        }.create()

        // Draws the already cached products first, so the list has content while getProducts is
        // still pending.
        show(appViewModel.shop.products)
        appViewModel.shop.getProducts { result ->
            if (result.isSuccess) {
                val products = result.getOrThrow()
                view.findViewById<View>(R.id.shop_progress).visibility = View.INVISIBLE
                show(products)

                // Rows are touched only for products that show() has drawn; updated products
                // without a row are skipped.
                appViewModel.shop.productUpdates.observe(viewLifecycleOwner) { products -> products.values.forEach { product ->
                    val itemView = productViews[product.id]
                    if (itemView != null) {
                        val buy = itemView.findViewById<Button>(R.id.product_buy)
                        val formattedPrice = product.details?.oneTimePurchaseOfferDetails?.formattedPrice

                        if (formattedPrice != null) buy.text = formattedPrice
                        // The buy button shows only when store details exist and bought is exactly
                        // false; a null bought hides it just like true.
                        buy.visibility = if (product.details != null && product.bought == false) View.VISIBLE else View.GONE

                        itemView.findViewById<View>(R.id.bought_indicator).visibility = if (product.bought == true) View.VISIBLE else View.GONE
                    }
                } }
            }

            // On failure the progress view is never hidden; only the dialog appears.
            if (result.isFailure) {
                errorDialog.show()
            }
        }

        return view
    }

    private fun show(state: Map<String, ProductInfo>) {
        // Rows are full_version first, then qubits1 only if the map has it; for a map holding
        // full_version, qubits1 and a third id, two rows are drawn and the third is ignored.
        itemList.fillContainer(R.layout.item_shop_product, listOf(state["full_version"]!!).let { products -> state["qubits1"]?.let { products + it } ?: products }, { product, itemView ->
            productViews[product.id] = itemView

            itemView.findViewById<TextView>(R.id.product_name).text = product.name
            itemView.findViewById<TextView>(R.id.product_description).text = product.description

            itemView.findViewById<Button>(R.id.product_buy).apply {
                product.details?.oneTimePurchaseOfferDetails?.formattedPrice?.let {
                    text = it
                }
                visibility = if (product.details != null && product.bought == false) View.VISIBLE else View.GONE
                setOnClickListener {
                    appViewModel.shop.buy(requireActivity(), product)
                }
            }

            itemView.findViewById<View>(R.id.bought_indicator).visibility = if (product.bought == true) View.VISIBLE else View.GONE
        }, false)

        // Re-read from the metagame each time show() runs, so the count follows every redraw.
        qubits.text = appViewModel.metagame.controller.metagame.qubits.toString()
    }
}
