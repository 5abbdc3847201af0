/*
 * Shows one Pokémon card's details and lets the user add it to a Room collection or remove copies
 * from one. DisplayScreen reads the selected card from CardViewModel and builds
 * CollectionViewModel and CollectedCardViewModel through local factories. It keeps dialog
 * visibility and the loaded quantity in remembered state. The floating button from AddOrRemove
 * picks the path by fromCollection. Adding opens AddToCollectionDialog, fed by collections
 * collected only while it is open; removing starts a quantity load and opens
 * RemoveFromCollectionDialog. Dialog actions launch coroutines that receive the state holders, and
 * CardDetailsScreen with CardInfoRow renders the card's fields.
 */
package at.belsania.pokemon_tcg_app.ui.screens

import android.annotation.SuppressLint
import android.app.Application
import android.util.Log
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import at.belsania.pokemon_tcg_app.data.local.database.entities.CollectionEntity
import at.belsania.pokemon_tcg_app.data.model.PokemonCard
import at.belsania.pokemon_tcg_app.viewmodel.CardViewModel
import at.belsania.pokemon_tcg_app.viewmodel.CollectedCardViewModel
import at.belsania.pokemon_tcg_app.viewmodel.CollectionViewModel
import coil.compose.AsyncImage
import kotlinx.coroutines.launch

/**
 * Hosts the detail view and both collection dialogs for the card in viewModel.selectedCard.
 * fromCollection chooses between offering add or remove, and collectionId is required for removal.
 * With fromCollection true but a null collectionId, a remove click only logs a warning and no
 * dialog opens.
 */
@OptIn(ExperimentalMaterial3Api::class)
@SuppressLint("AutoboxingStateCreation", "AutoboxingStateValueProperty")
@Composable
fun DisplayScreen(
    viewModel: CardViewModel,
    onBackPressed: () -> Unit,
    fromCollection: Boolean,
    collectionId: Long? // This is the Room collection ID, can be null if not from a collection
) {
    // collectAsState makes each read of selectedCardState.value below recompose when the view
    // model emits a new card; null means no card yet, which shows the spinner and hides the
    // floating button.
    val selectedCardState = viewModel.selectedCard.collectAsState()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // A factory is needed because CollectionViewModel is built with an Application argument, taken
    // from the application context by cast; any other requested class throws.
    val collectionViewModelFactory = object : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            if (modelClass.isAssignableFrom(CollectionViewModel::class.java)) {
                @Suppress("UNCHECKED_CAST")
                return CollectionViewModel(context.applicationContext as Application) as T
            }
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
    // viewModel() calls the factory only when no instance of this class is stored for the current
    // owner, so the new factory object built on each recomposition does not create new view
    // models.
    val collectionViewModel: CollectionViewModel = viewModel(factory = collectionViewModelFactory)

    // Same pattern as the collection factory, for CollectedCardViewModel, which the add and remove
    // helpers below receive.
    val collectedCardViewModelFactory = object : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            if (modelClass.isAssignableFrom(CollectedCardViewModel::class.java)) {
                @Suppress("UNCHECKED_CAST")
                return CollectedCardViewModel(context.applicationContext as Application) as T
            }
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
    val collectedCardViewModel: CollectedCardViewModel = viewModel(factory = collectedCardViewModelFactory)

    val showAddToCollectionDialogState = remember { mutableStateOf(false) }
    val showRemoveFromCollectionDialogState = remember { mutableStateOf(false) }
    // Null means the quantity for removal has not loaded yet; RemoveFromCollectionDialog treats
    // null as loading and disables both remove buttons.
    val currentQuantityForRemovalState = remember { mutableStateOf<Int?>(null) }

    // Collections list for the "Add to Collection" dialog, loaded while the dialog is shown.
    val collectionsState = remember { mutableStateOf<List<CollectionEntity>>(emptyList()) }
    // Keyed on the dialog flag. When it turns true the effect collects collections into
    // collectionsState; when it turns false the effect restarts, its previous coroutine is
    // cancelled, and the if skips collecting again.
    LaunchedEffect(showAddToCollectionDialogState.value) {
        if (showAddToCollectionDialogState.value) {
            collectionViewModel.collections.collect(CollectionListCollector(collectionsState))
        }
    }

    // Reruns whenever fromCollection or the selected card's id changes; when opened from a
    // collection it asks the view model to load the current card's details again by id.
    LaunchedEffect(fromCollection, selectedCardState.value?.id) {
        if (fromCollection && selectedCardState.value?.id != null) {
            viewModel.loadCardDetailsById(selectedCardState.value!!.id)
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Card Details") },
                navigationIcon = {
                    IconButton(onClick = onBackPressed) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                }
            )
        },
        floatingActionButton = {
            if (selectedCardState.value != null) {
                // Only one of the two buttons is shown, so only the callback that matches
                // fromCollection can fire.
                AddOrRemove(
                    fromCollection = fromCollection,
                    onAddClick = {
                        showAddToCollectionDialogState.value = true
                    },
                    onRemoveClick = {
                        // collectionId here is the Room collection ID passed to DisplayScreen
                        val card = selectedCardState.value
                        if (card != null) {
                            if (fromCollection && collectionId != null) {
                                // The dialog opens at once with the quantity reset to null, so it
                                // shows its loading row until loadCurrentQuantity fills
                                // currentQuantityForRemovalState.
                                showRemoveFromCollectionDialogState.value = true
                                currentQuantityForRemovalState.value = null // Reset before loading
                                // scope comes from rememberCoroutineScope, so this load is
                                // cancelled if DisplayScreen leaves composition.
                                scope.launch {
                                    loadCurrentQuantity(collectedCardViewModel, collectionId, card, currentQuantityForRemovalState)
                                }
                            } else {
                                // Reached when the screen is not in collection mode or has no
                                // collectionId; nothing else happens.
                                Log.w("DisplayScreen", "Remove clicked but missing collectionId or not from collection context")
                            }
                        }
                    }
                )
            }
        }
    ) { paddingValues: PaddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Stays on the spinner until the view model emits a non-null card.
            if (selectedCardState.value == null) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator()
                }
            } else {
                // The let gives a non-null card for CardDetailsScreen, since the state's value is
                // read again rather than smart-cast.
                selectedCardState.value?.let { card ->
                    CardDetailsScreen(
                        card = card,
                        fromCollection = fromCollection
                    )
                }
            }
        }
    }

    // The dialog is only composed while the flag is set and a card exists, so closing it discards
    // its remembered selection and quantity; reopening starts with nothing picked and "1".
    if (showAddToCollectionDialogState.value && selectedCardState.value != null) {
        AddToCollectionDialog(
            card = selectedCardState.value!!,
            collections = collectionsState.value,
            onDismiss = { showAddToCollectionDialogState.value = false },
            onConfirm = { selectedRoomCollectionId: Long, quantity: Int ->
                scope.launch {
                    // The helper gets the state holders themselves rather than their current
                    // values, so it can read the card and change the dialog flag after the
                    // coroutine resumes.
                    addCardToCollection(
                        collectedCardViewModel,
                        selectedRoomCollectionId,
                        quantity,
                        selectedCardState,
                        showAddToCollectionDialogState
                    )
                }
            }
        )
    }

    // Same conditions as the remove click; inside, collectionId is smart-cast to Long for the
    // helpers.
    if (showRemoveFromCollectionDialogState.value && selectedCardState.value != null && fromCollection && collectionId != null) {
        RemoveFromCollectionDialog(
            currentQuantity = currentQuantityForRemovalState.value,
            onDismiss = { showRemoveFromCollectionDialogState.value = false },
            onRemoveAmount = { amount ->
                scope.launch {
                    // Passes the amount typed in the dialog along with onBackPressed and the
                    // quantity, card and dialog state holders.
                    removeAmountFromCollection(
                        collectedCardViewModel,
                        collectionId,
                        amount,
                        onBackPressed,
                        currentQuantityForRemovalState,
                        selectedCardState,
                        showRemoveFromCollectionDialogState
                    )
                }
            },
            onRemoveAll = {
                scope.launch {
                    // Unlike the amount path, no amount or quantity holder is passed; the helper
                    // works from the collection id, card state and dialog flag.
                    removeCardFromCollection(
                        collectedCardViewModel,
                        collectionId,
                        onBackPressed,
                        selectedCardState,
                        showRemoveFromCollectionDialogState
                    )
                }
            }
        )
    }
}

/**
 * Lays out the large card image above a card of labelled fields, skipping rows for fields the card
 * does not have.
 */
@Composable
fun CardDetailsScreen(
    card: PokemonCard,
    fromCollection: Boolean
) {
    val averagePrice = card.cardmarket?.prices?.averageSellPrice ?: 0.0
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // aspectRatio 0.7 sets height from width: a 350dp-wide column gives a 500dp-tall box, and
        // Fit scales the image inside it without cropping.
        AsyncImage(
            model = card.images.large,
            contentDescription = card.name,
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(0.7f),
            contentScale = ContentScale.Fit
        )
        Spacer(modifier = Modifier.height(24.dp))
        Card(modifier = Modifier.fillMaxWidth()) {
            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = card.name,
                    modifier = Modifier.fillMaxWidth(),
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center
                )
                Spacer(modifier = Modifier.height(16.dp))
                CardInfoRow("ID", card.id)
                // Nullable fields are shown only when present, so a card without number, HP or
                // rarity gets no empty rows.
                card.number?.let { CardInfoRow("Card Number", it) }
                CardInfoRow("Type", card.supertype)
                card.hp?.let { CardInfoRow("HP", it) }
                card.rarity?.let { CardInfoRow("Rarity", it) }
                // Set and series come from the same object, so both rows appear together or not at
                // all.
                card.cardSet?.let {
                    CardInfoRow("Set", it.name)
                    CardInfoRow("Series", it.series)
                }
                // The price is printed with Double's default text plus the euro sign, e.g. 12.5
                // becomes "12.5€", with no rounding to two decimals.
                CardInfoRow("Average Price", if (averagePrice == 0.0) "N/A" else "${averagePrice}€")
                // Null and empty lists both show nothing; otherwise entries are joined, e.g.
                // ["Fire", "Water"] becomes "Fire, Water".
                card.types?.let {
                    if (it.isNotEmpty()) {
                        Spacer(modifier = Modifier.height(8.dp))
                        Text("Types:", fontSize = 16.sp, fontWeight = FontWeight.Medium)
                        Text(it.joinToString(", "), fontSize = 14.sp)
                    }
                }
                card.subtypes?.let {
                    if (it.isNotEmpty()) {
                        Spacer(modifier = Modifier.height(8.dp))
                        Text("Subtypes:", fontSize = 16.sp, fontWeight = FontWeight.Medium)
                        Text(it.joinToString(", "), fontSize = 14.sp)
                    }
                }
            }
        }
    }
}

/**
 * Puts the label at the left edge and the value at the right; the trailing Spacer is emitted into
 * the caller's Column, adding an 8dp gap after each row.
 */
@Composable
fun CardInfoRow(label: String, value: String) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        Text("$label:", fontSize = 16.sp, fontWeight = FontWeight.Medium)
        Text(value, fontSize = 16.sp)
    }
    Spacer(modifier = Modifier.height(8.dp))
}

/**
 * Both buttons share colors and differ only in icon and callback: fromCollection true gives the
 * delete icon wired to onRemoveClick, otherwise the add icon wired to onAddClick.
 */
@Composable
fun AddOrRemove(fromCollection: Boolean, onAddClick: () -> Unit, onRemoveClick: () -> Unit) {
    if (fromCollection) {
        FloatingActionButton(
            onClick = onRemoveClick,
            containerColor = MaterialTheme.colorScheme.primary,
            contentColor = Color.Red
        ) {
            Icon(Icons.Default.Delete, contentDescription = "Remove from collection")
        }
    } else {
        FloatingActionButton(
            onClick = onAddClick,
            containerColor = MaterialTheme.colorScheme.primary,
            contentColor = Color.Red
        ) {
            Icon(Icons.Default.Add, contentDescription = "Add to collection")
        }
    }
}

/**
 * currentQuantity doubles as the loading flag: null shows a spinner and disables both actions, and
 * a number becomes the upper bound for a partial removal.
 */
@Composable
fun RemoveFromCollectionDialog(
    currentQuantity: Int?,
    onDismiss: () -> Unit,
    onRemoveAmount: (amountToRemove: Int) -> Unit,
    onRemoveAll: () -> Unit
) {
    // Remembered without keys, so text typed while the quantity loads survives the switch from
    // loading to loaded.
    val amountTextState = remember { mutableStateOf("1") }

    val parsedAmount = amountTextState.value.toIntOrNull()
    val maxQuantity = currentQuantity ?: 0
    val isQuantityLoading = currentQuantity == null
    // With 3 copies, "2" enables Remove Amount while "0", "4" or "" disable it; if the loaded
    // quantity is 0 the range 1..0 is empty and the button stays disabled.
    val canRemoveAmount = !isQuantityLoading && parsedAmount != null && parsedAmount in 1..maxQuantity

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                // The null check is needed for the lambda even though the enabled flag already
                // requires a parsed amount.
                OutlinedButton(
                    onClick = { if (parsedAmount != null) onRemoveAmount(parsedAmount) },
                    enabled = canRemoveAmount
                ) {
                    Text("Remove Amount")
                }
                Spacer(modifier = Modifier.width(8.dp))
                // Remove All only waits for the quantity to load and ignores the typed amount.
                Button(
                    onClick = onRemoveAll,
                    enabled = !isQuantityLoading
                ) {
                    Text("Remove All")
                }
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Cancel") }
        },
        title = { Text("Remove from Collection") },
        text = {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                if (isQuantityLoading) {
                    Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                        CircularProgressIndicator(modifier = Modifier.size(20.dp))
                        Spacer(modifier = Modifier.width(8.dp))
                        Text("Loading current quantity...")
                    }
                } else {
                    Text("You currently have $maxQuantity of this card in this collection.")
                    Spacer(modifier = Modifier.height(12.dp))
                    OutlinedTextField(
                        value = amountTextState.value,
                        onValueChange = { newValue ->
                            if (newValue.all { char -> char.isDigit() } && newValue.length <= 6) {
                                amountTextState.value = newValue
                            } else if (newValue.isEmpty()) {
                                amountTextState.value = ""
                            }
                        },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("Amount to remove") },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        singleLine = true
                    )
                    // The hint shows whenever the loaded amount is invalid, including an empty
                    // field; with a quantity of 0 it reads "between 1 and 0".
                    if (!canRemoveAmount && !isQuantityLoading) {
                        Spacer(modifier = Modifier.height(4.dp))
                        Text(
                            "Enter a number between 1 and $maxQuantity",
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }
            }
        }
    )
}

/**
 * Collects a target collection and a quantity and hands both to onConfirm; dismissing through
 * Cancel or outside the dialog calls onDismiss without confirming.
 */
@Composable
fun AddToCollectionDialog(
    card: PokemonCard,
    collections: List<CollectionEntity>,
    onDismiss: () -> Unit,
    onConfirm: (collectionId: Long, quantity: Int) -> Unit
) {
    // Nothing is picked at first, and the quantity starts at "1", like the remove dialog's amount.
    val selectedCollectionIdState = remember { mutableStateOf<Long?>(null) }
    val quantityTextState = remember { mutableStateOf("1") }

    val selectedCollectionId = selectedCollectionIdState.value
    val parsedQuantity = quantityTextState.value.toIntOrNull()
    // Only a lower bound applies here; the six-digit input filter keeps the quantity at most
    // 999999.
    val isQuantityValid = parsedQuantity != null && parsedQuantity >= 1

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(
                onClick = {
                    if (selectedCollectionId != null && parsedQuantity != null) {
                        onConfirm(selectedCollectionId, parsedQuantity)
                    }
                },
                enabled = selectedCollectionId != null && isQuantityValid
            ) {
                Text("Add")
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Cancel") }
        },
        title = { Text("Add ${card.name} to Collection") },
        text = {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // With no collections nothing can be selected, so the Add button stays disabled.
                if (collections.isEmpty()) {
                    Text("No collections yet. Create a collection first.")
                } else {
                    // Both the row click and the radio click store the same id, so tapping
                    // anywhere on the row selects that collection.
                    collections.forEach { collection ->
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable { selectedCollectionIdState.value = collection.id },
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            RadioButton(
                                selected = collection.id == selectedCollectionId,
                                onClick = { selectedCollectionIdState.value = collection.id }
                            )
                            Text(collection.name)
                        }
                    }
                }
                Spacer(modifier = Modifier.height(12.dp))
                OutlinedTextField(
                    value = quantityTextState.value,
                    onValueChange = { newValue ->
                        if (newValue.all { char -> char.isDigit() } && newValue.length <= 6) {
                            quantityTextState.value = newValue
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Quantity") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true
                )
                if (!isQuantityValid) {
                    Spacer(modifier = Modifier.height(4.dp))
                    Text(
                        "Enter a quantity of 1 or more",
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
        }
    )
}

/**
 * Renders the add variant alone, with callbacks that only log.
 */
@Preview(showBackground = true)
@Composable
fun PreviewAddOrRemove() {
    AddOrRemove(
        fromCollection = false,
        onAddClick = { Log.d("AddOrRemove", "Add clicked") },
        onRemoveClick = { Log.d("AddOrRemove", "Remove clicked") }
    )
}
