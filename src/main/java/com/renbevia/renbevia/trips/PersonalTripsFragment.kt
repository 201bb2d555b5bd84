/*
 * Shows the user's trips as a list of cards and keeps empty-state views in step with the list
 * contents and the host activity's search state. The presenter sends trips to tripsUpdated, which
 * filters them by mode and passes them to the adapter's tripReports setter; that setter refreshes
 * the rows and the visibility flags. Avatars of other trip members load lazily: binding a row
 * records which avatar slot waits for which user id, asks the presenter only for ids not already
 * cached or pending, and loadedOtherUsers fills the waiting slots when users arrive. The host
 * activity must implement TripsActivityCallbacks, which onAttach enforces and the scroll listener
 * relies on.
 */
package com.renbevia.renbevia.trips

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Icon
import androidx.compose.material.ripple.rememberRipple
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color as ComposeColor
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renbevia.repositoriesimpl.models.User
import com.renbevia.renbevia.R
import com.renbevia.renbevia.core.extensions.inflate
import com.renbevia.renbevia.core.extensions.loadUrl
import com.renbevia.renbevia.core.extensions.subscribeOnMainThread
import com.renbevia.renbevia.core.extensions.toGone
import com.renbevia.renbevia.core.extensions.toInvisible
import com.renbevia.renbevia.core.extensions.toVisible
import com.renbevia.renbevia.core.extensions.toVisibleOrGone
import com.renbevia.renbevia.core.uibases.BaseOptionalUserFragment
import com.renbevia.renbevia.core.views.BlankStateView
import com.renbevia.renbevia.databinding.TripsFragmentBinding
import com.renbevia.renbevia.trip.itinerary.days.TripDaysActivity
import com.renbevia.travefycommon.AppFlavor
import com.renbevia.travefycommon.Chainer
import com.renbevia.travefycommon.appFlavor
import com.renbevia.travefycommon.TripKeyAuthorization
import com.renbevia.travefycommon.TripUserAuthorization
import com.renbevia.travefycommon.extensions.UTC
import com.renbevia.travefycommon.extensions.add
import com.renbevia.travefycommon.unwraps
import org.ocpsoft.prettytime.PrettyTime
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.TimeUnit

class PersonalTripsFragment : BaseOptionalUserFragment<PersonalTripsPresenter>(R.layout.trips_fragment), TripsInteractor {

    /**
     * Falls back to 0 when there is no view, as happens after onDestroyView clears recyclerView.
     */
    val scrollOffset: Int
        get() = recyclerView?.computeVerticalScrollOffset() ?: 0

    override val presenter = PersonalTripsPresenter(this)

    private var recyclerView: RecyclerView? = null
    private var emptySearchView: BlankStateView? = null
    private var emptyTripsListView: BlankStateView? = null
    private var tripplansButtonView: ComposeView? = null
    private var hasReceivedData: Boolean = false
    /**
     * The desired visibility is stored as well as applied, because these setters can run while the
     * views are null; onResume then applies the stored value.
     */
    private var shouldShowEmptySearchView: Boolean = false
    private fun setShouldShowEmptySearchView(shouldShowEmptySearchView: Boolean) {
        this.shouldShowEmptySearchView = shouldShowEmptySearchView
        emptySearchView?.toVisibleOrGone { shouldShowEmptySearchView }
    }

    /**
     * Starts true, and the adapter's constructor also sets it to true because no activity is
     * attached yet. So the empty-list view shows until the first data arrives.
     */
    private var shouldShowEmptyTripsListView: Boolean = true
    private fun setShouldShowEmptyTripsListView(shouldShowEmptyTripsListView: Boolean) {
        this.shouldShowEmptyTripsListView = shouldShowEmptyTripsListView
        emptyTripsListView?.toVisibleOrGone { shouldShowEmptyTripsListView }
        // The trip-plans info button shares the empty-list flag, so it is visible only while the
        // empty trips view is.
        tripplansButtonView?.toVisibleOrGone { shouldShowEmptyTripsListView }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases every view reference so nothing outlives the view. After this the setters only
        // update flags, and binding throws until the next onCreateView.
        _binding = null
        recyclerView = null
        emptySearchView = null
        emptyTripsListView = null
        tripplansButtonView = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = TripsFragmentBinding.inflate(inflater, container, false)
        val containerView = binding.root

        // The info button gets content only in this flavor. It is the same view that onViewCreated
        // later stores in tripplansButtonView, so its visibility still follows the empty-list
        // flag.
        if (appFlavor == AppFlavor.RENBEVIA_TRIP_PLANS) {
            val infoButton = containerView.findViewById<ComposeView>(R.id.trips_fragment_tripplans_info_button)
            infoButton.setContent {
                val context = LocalContext.current
                Box(modifier = Modifier
                    .size(50.dp)
                    .clip(CircleShape)
                    .background(ComposeColor(0xFFFFC85A))
                    .clickable(
                        interactionSource = MutableInteractionSource(),
                        indication = rememberRipple(color = ComposeColor(0xFF212121)),
                        onClick = {
                            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.tripplans_website_url))))
                        }
                    ),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(painterResource(R.drawable.baseline_question_mark_24), null, tint = ComposeColor.White, modifier = Modifier.size(16.dp))
                }
            }

        }
        return containerView
    }

    override fun onResume() {
        super.onResume()
        emptyTripsListView?.toVisibleOrGone { shouldShowEmptyTripsListView }
        emptySearchView?.toVisibleOrGone { shouldShowEmptySearchView }
        tripplansButtonView?.toVisibleOrGone { shouldShowEmptyTripsListView }
    }

    private var _binding: TripsFragmentBinding? = null
    /**
     * Throws if used outside the span from onCreateView to onDestroyView.
     */
    private val binding get() = _binding!!

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recyclerView = binding.tripsFragmentRecyclerview
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                (activity as TripsActivityCallbacks).enableRefreshView(recyclerView.computeVerticalScrollOffset() == 0)
            }
        })
        recyclerView?.layoutManager = LinearLayoutManager(context)

        // The adapter is a fragment field, so its rows and cached image URL survive view
        // recreation and reattach here.
        recyclerView?.adapter = adapter

        presenter.selectedTripList()

        emptyTripsListView = binding.tripsFragmentEmptyTripsListView
        // Only a null username replaces the empty-list subheading; a non-null value leaves the
        // layout's text.
        presenter.username.subscribeOnMainThread(onNext = {
            if (it == null) {
                emptyTripsListView?.blankstateSubheading?.text = "There's nothing here yet."
            }
        })
        emptySearchView = binding.tripsFragmentEmptySearchView
        tripplansButtonView = binding.tripsFragmentTripplansInfoButton
    }

    /**
     * Each user's URL is cached first, so later binds can skip the request. The pending map is
     * iterated as a copy (toList), because matching slots are removed during the loop. Every slot
     * waiting on the same id is filled: with the image when a URL exists, or else with initials on
     * an oval of the user's colour. In the second case the image is made invisible rather than
     * gone. A user with a null id throws at the cache line.
     */
    override fun loadedOtherUsers(users: List<User>) {
        users.forEach { user ->
            userIdToImageUrl[user.id!!] = user.imageUrl
            imageViewToUserId.toList().forEach { (imagePair, id) ->
                if (user.id == id) {
                    imagePair.let { (imageView, nameTextView) ->
                        imageViewToUserId.remove(imagePair)
                        if (user.imageUrl != null) {
                            imageView.loadUrl(user.imageUrl)
                            imageView.toVisible()
                        }
                        else {
                            val drawable = ShapeDrawable(OvalShape())
                            drawable.paint.color = Color.parseColor(user.iconColor)
                            nameTextView.background = drawable
                            nameTextView.text = user.iconInitials
                            nameTextView.toVisible()
                            imageView.toInvisible()
                        }
                    }
                }
            }
        }
    }

    override fun loadedCurrentUserImageUrl(imageUrl: String?) {
        // The setter rebinds every row, so all cards pick up the new image.
        adapter.currentUserImageUrl = imageUrl
    }

    /**
     * When both userId and tripKey are null, no activity is started.
     */
    override fun startTripDaysActivity(userId: Long?, tripId: Long, tripUserId: Long?, tripKey: String?) {
        if (userId != null) {
            // If both a user id and a trip key are given, both intents are started.
            startActivity(TripDaysActivity.defaultIntent(requireContext(), TripUserAuthorization(tripId, userId, tripUserId), tripUserId, null))
        }
        if (tripKey != null) {
            startActivity(TripDaysActivity.defaultIntent(requireContext(), TripKeyAuthorization(tripKey, tripId), tripUserId, null))
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fails at attach time instead of at the first scroll, where the activity is cast.
        if (context !is TripsActivityCallbacks) {
            throw IllegalArgumentException("Activity of ${PersonalTripsFragment::class.java} must implement TripsActivityCallbacks")
        }
    }

    /**
     * Created during construction, when activity is null. Its init therefore makes the empty-trips
     * flag true and the search flag false.
     */
    private val adapter = TripsAdapter(listOf())

    /**
     * Maps each avatar slot (image view plus initials view) to the user id it still waits for.
     * Several slots may wait on the same id.
     */
    private val imageViewToUserId = HashMap<Pair<ImageView, TextView>, Long>()
    /**
     * Ids whose value is null are treated like missing ones when binding, so they are not served
     * from the cache.
     */
    private val userIdToImageUrl = HashMap<Long, String?>()

    inner class TripsAdapter(tripReports: List<TripReportDisplay>) : RecyclerView.Adapter<TripReportViewHolder>() {

        var tripReports: List<TripReportDisplay> = listOf()
            set(value) {
                field = value

                notifyDataSetChanged()

                // The empty-search view needs an empty list and a PersonalTripsActivity host that
                // reports searching. Any other empty case, including another host or no activity,
                // shows the empty-trips view. The list itself is shown only when non-empty.
                setShouldShowEmptySearchView(value.isEmpty() && (activity as? PersonalTripsActivity)?.isSearching() == true)
                setShouldShowEmptyTripsListView(value.isEmpty() && (activity as? PersonalTripsActivity)?.isSearching() != true)

                recyclerView?.toVisibleOrGone { value.isNotEmpty() }
            }

        private val monthFormat = UTC(SimpleDateFormat("MMMM"))
        private val dayFormat = UTC(SimpleDateFormat("d"))
        private val yearFormat = UTC(SimpleDateFormat("yyyy"))
        private val prettyTime = PrettyTime()

        var currentUserImageUrl: String? = null
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        init {
            this.tripReports = tripReports
        }

        override fun getItemCount() = tripReports.size

        override fun onBindViewHolder(viewHolder: TripReportViewHolder, position: Int) {
            val tripReport = tripReports[position]

            viewHolder.textViewName.text = tripReport.name
            viewHolder.textViewName.contentDescription = tripReport.name
            viewHolder.cardName.contentDescription = tripReport.name

            // Month and day are formatted separately so a repeated month is dropped. Same month
            // gives "MonthA 3 - 10, YYYY"; different months give "MonthA 28 - MonthB 3, YYYY". The
            // year always comes from the end date, and a set start date requires a set end date or
            // the !! throws.
            if (tripReport.dateStart != null) {
                val startMonth = monthFormat.format(tripReport.dateStart!!)
                val endMonth = monthFormat.format(tripReport.dateEnd!!)
                val startDay = dayFormat.format(tripReport.dateStart!!)
                val endDay = dayFormat.format(tripReport.dateEnd!!)
                var dates = "$startMonth $startDay - "
                if (startMonth != endMonth) {
                    dates += "$endMonth "
                }
                dates += endDay
                val year = yearFormat.format(tripReport.dateEnd!!)
                dates += ", $year"
                viewHolder.textViewDate.text = dates
            }
            else {
                // Cleared so a recycled holder does not keep the previous trip's dates.
                viewHolder.textViewDate.text = null
            }

            viewHolder.imageViewBackground.loadUrl(tripReport.imageUrl)
            if (tripReport.lastActivity != null) {
                viewHolder.textViewTimeAgo.text = prettyTime.format(tripReport.lastActivity)
            }
            else {
                viewHolder.textViewTimeAgo.text = null
            }
            // Counts other members only. For example, 0 gives "with 0 people" and 1 gives "with 1
            // person".
            viewHolder.textViewPeople.text = "with ${tripReport.otherUserIds.size} ${if (tripReport.otherUserIds.size == 1) "person" else "people"}"

            viewHolder.imageViewUser.loadUrl(currentUserImageUrl)

            // Pair user image views with id of user to load
            val imagesAndIds = viewHolder.imageViewPeople.mapIndexed { index, imageViewPair ->
                imageViewPair.first.toGone()
                imageViewPair.second.toGone()
                // A load still pending for this slot from the row it showed before no longer applies.
                imageViewToUserId.remove(imageViewPair)
                if (tripReport.otherUserIds.size > index) {
                    Pair(imageViewPair, tripReport.otherUserIds[index])
                }
                else {
                    null
                }
            }.filterNotNull().toMap()

            loadImagesIntoViews(imagesAndIds)

            viewHolder.itemView.setOnClickListener {
                val chainer: Chainer = unwraps(tripReport.id)
                // Clicks are ignored when the id cannot be unwrapped. Otherwise the first
                // unwrapped element is taken as the trip id.
                val unwrapped = chainer.unwrapped ?: return@setOnClickListener
                val tripId = (unwrapped[0] as Number).toLong()

                presenter.reportClicked(tripId, userId, tripReport.currentTripUserId, tripReport.tripKey)
            }
        }

        // Only ids that need a fresh load are sent, and the presenter is called even when that
        // list is empty.
        private fun loadImagesIntoViews(imagesAndIds: Map<Pair<ImageView, TextView>, Long>) {
            val idsToLoad = imagesAndIds
                .filter { shouldLoadImageIntoView(it.key, it.value) }
                .map { it.value }
            presenter.loadUsers(idsToLoad)
        }

        // A positive id with a cached non-null URL is shown at once and not registered as pending.
        // Otherwise the slot is registered under the id, and a request is made only if no other
        // slot already waits for that id. Example: two rows showing user 5 before any load give
        // one request, and both slots are filled later.
        private fun shouldLoadImageIntoView(imageViewPair: Pair<ImageView, TextView>, id: Long): Boolean {
            imageViewPair.let { (imageView, _) ->
                if (id > 0) {
                    if (userIdToImageUrl[id] != null) {
                        imageView.loadUrl(userIdToImageUrl[id])
                        imageView.toVisible()
                        return false
                    }
                }
                if (imageViewToUserId.containsValue(id)) {
                    imageViewToUserId[imageViewPair] = id
                    return false
                }
                imageViewToUserId[imageViewPair] = id
                return true
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TripReportViewHolder {
            val view = parent.inflate(R.layout.trips_trip_listitem)

            // The cast is required because the holder takes a ViewGroup; the list item layout's
            // root must be one.
            return TripReportViewHolder(view as ViewGroup)
        }

    }

    companion object {
        /**
         * Mode 2 (canceled trips) has no named constant, and tripsUpdated matches it by its
         * literal value.
         */
        const val MODE_ACTIVE = 0
        const val MODE_PAST = 1

        fun newInstance(): PersonalTripsFragment = PersonalTripsFragment()
    }

    /**
     * The cutoff is now minus 7 days. Active keeps non-canceled trips with no end date or an end
     * after the cutoff; past keeps non-canceled trips ending before it. So an end 3 days ago
     * counts as active and 10 days ago as past. An end exactly at the cutoff matches neither mode,
     * and canceled trips appear only in mode 2.
     */
    internal fun tripsUpdated(trips: List<TripReportDisplay>, mode: Int) {
        hasReceivedData = true

        when (mode) {
            MODE_ACTIVE -> {
                val cutoffDate = Date().add(-7L, TimeUnit.DAYS)
                adapter.tripReports = trips.filter { it.dateEnd?.after(cutoffDate) != false && !it.isCanceled }
            }
            MODE_PAST -> {
                val cutoffDate = Date().add(-7L, TimeUnit.DAYS)
                adapter.tripReports = trips.filter { it.dateEnd?.before(cutoffDate) == true && !it.isCanceled }
            }
            2 -> {
                adapter.tripReports = trips.filter { it.isCanceled }
            }
            else -> throw IllegalStateException("Mode can only be 0, 1, or 2. Was $mode")
        }
    }
}
