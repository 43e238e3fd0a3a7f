package com.bravotec.paplib.engine

import android.content.Context
import android.graphics.Bitmap
import android.util.Log

import com.bravotec.paplib.filter.Constant
import com.bravotec.paplib.filter.CroppedImage
import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ScaledBitmap
import com.bravotec.paplib.filter.Variable
import com.bravotec.paplib.model.Model

/**
 * Evaluates a model's filter tree for live preview by replacing the [Variable] placeholder
 * with a preview frame ([Bitmap]) rather than the model's source photo.
 */
class LivePreviewProcessor(model: Model, private val context: Context?) {

	private val variableFilter: Filter?
	private val evaluator = FastForwardEvaluator()
	private val startTime = System.currentTimeMillis()

	/** Currently replaced source filter (set by processFrame). */
	@Volatile
	private var currentSource: Filter? = null

	val availableParameters: List<AnimatedParameter>

	/** True if this model has a valid filter tree for live preview. */
	val hasFilter: Boolean

	@Volatile
	var activeParameter: AnimatedParameter? = null
		private set

	@Volatile
	private var lastAnimatedTime: Float = 0f

	init {
		// No fastForward() here; processFrame() calls fastForward() per-frame for evaluation only.
		var filter = model.getVariableResultFilter()
		// Strip only when a real effect exists. A crop-only chain would otherwise reduce to the
		// bare Variable, and hasFilter would become false.
		if (filter != null && REMOVE_CROPS_FROM_LIVE_PREVIEW && hasNonCropEffect(filter)) {
			filter = stripCrops(filter)
		}
		if (filter != null) {
			// Mutates the tree in place. With a limit of 6, for A→B→…→G→Variable, F at depth 6
			// gets a fresh Variable as its source, which drops G.
			truncateToDepth(filter, MAX_LIVE_PREVIEW_EFFECTS)
		}
		variableFilter = filter
		// False when the tree fast-forwards straight to the placeholder, leaving no effect to
		// preview.
		hasFilter = variableFilter != null &&
				variableFilter.fastForward() !is Variable
		availableParameters = if (hasFilter) {
			detectAnimatedParameters(variableFilter!!, model.exposedParams)
		} else {
			emptyList()
		}
		Log.d(TAG, "variableFilter: ${variableFilter?.out()}")
		Log.d(TAG, "variableFilter isVariable: ${variableFilter?.isVariable()}")
		Log.d(TAG, "hasRandomSeed: $hasRandomSeed")
		Log.d(TAG, "availableParameters: ${availableParameters.map { it.label }}")
	}

	/**
	 * This is a getter, so the init log can read it even though it is declared after the init
	 * block.
	 */
	val hasRandomSeed: Boolean
		get() = availableParameters.any { it is RandomSeedAnimatedParameter }

	/**
	 * Bakes the current animation state into [modelResultFilter].
	 */
	fun freezeAnimationState(modelResultFilter: Filter) {
		val param = activeParameter ?: return
		val inner = modelResultFilter.fastForward()!!
		// Uses the time of the last rendered frame, so the baked value matches what was last
		// shown.
		param.applyTo(inner, lastAnimatedTime)
	}

	/**
	 * Evaluates the filter tree with [bitmap] replacing the model's source image.
	 */
	fun processFrame(bitmap: Bitmap): Bitmap? {
		val varFilter = variableFilter ?: run {
			Log.w(TAG, "processFrame: variableFilter is null")
			return null
		}

		val source = Constant(bitmap)
		val previousSource = currentSource
		val replaced: Boolean
		if (previousSource == null) {
			// First frame: replace the Variable placeholder
			replaced = varFilter.replaceAll(
				{ it is Variable },
				source
			)
		} else {
			// Subsequent frames: replace the previous frame's Constant so we don't stack up
			replaced = varFilter.replaceAll(
				{ it === previousSource },
				source
			)
		}
		currentSource = source

		Log.d(TAG, "processFrame: replaced=$replaced, bitmap=${bitmap.width}x${bitmap.height}")
		if (!replaced && previousSource == null) {
			// First frame failed — no Variable found in tree
			Log.w(TAG, "processFrame: no Variable found in filter tree to replace")
		}

		// Apply active parameter animation
		synchronized(this) {
			val param = activeParameter
			if (param != null) {
				// Seconds since construction, so 2500 ms elapsed gives 2.5f.
				lastAnimatedTime = (System.currentTimeMillis() - startTime) / 1000f
				param.animate(lastAnimatedTime)
			}
		}

		val task = object : Task() {}
		val ctx = EvalContext().apply {
			this.task = task
			this.context = this@LivePreviewProcessor.context
			recordComputationTime = false
		}

		return try {
			val result = evaluator.eval(varFilter.fastForward(), task, ctx)
			val value = result?.value
			Log.d(TAG, "processFrame: eval result type=${value?.javaClass?.simpleName}")
			when (value) {
				is Bitmap -> value
				is ScaledBitmap -> value.bitmap
				else -> {
					Log.w(TAG, "processFrame: unexpected result type: ${value?.javaClass}")
					null
				}
			}
		} catch (e: Exception) {
			// Any evaluation failure drops only this frame. The next call retries with its own
			// Task and context.
			Log.e(TAG, "processFrame: eval exception", e)
			null
		}
	}

	/** Restores active parameter and releases resources. */
	@Synchronized
	fun release() {
		// Restore before clearing so the model gets back its saved value.
		activeParameter?.restore()
		activeParameter = null
		currentSource = null
	}

	/** Selects which parameter to animate. Restores previous parameter's value. */
	@Synchronized
	fun setActiveParameter(param: AnimatedParameter?) {
		// Reselecting the same parameter is a no-op, so its saved value is not overwritten by an
		// animated one.
		if (activeParameter != param) {
			activeParameter?.restore()
			activeParameter = param
			param?.save()
		}
	}

	companion object {
		private const val TAG = "LivePreviewProcessor"
		/** Maximum number of effect filters to apply before the source in live preview. */
		private const val MAX_LIVE_PREVIEW_EFFECTS = 6

		/** Strips CroppedImage wrappers from the filter tree. */
		private const val REMOVE_CROPS_FROM_LIVE_PREVIEW = true

		/** Returns true if the filter chain contains any non-CroppedImage effect before Variable. */
		private fun hasNonCropEffect(root: Filter): Boolean {
			var f = root.fastForward()
			while (f != null && f !is Variable) {
				if (f !is CroppedImage) return true
				// Follows only the "source" arg, so crops in other inputs are not counted.
				f = f.getArg("source")?.fastForward()
			}
			return false
		}

		/** Walks the filter tree and replaces all CroppedImage nodes with their source. */
		private fun stripCrops(root: Filter): Filter {
			// First, strip from the root chain (root IS the crop → walk to its source)
			var current = root
			while (true) {
				val actual: Filter = current.fastForward() ?: break
				if (actual is CroppedImage) {
					// A crop without a source ends the walk, and that crop is itself returned.
					current = actual.getArg("source") ?: return current
				} else {
					break
				}
			}
			var topOfChain = current
			// Also strip from descendants of effect filters in the chain
			stripCropsInDescendants(topOfChain)
			return topOfChain
		}

		/** Recursively unwraps CroppedImage args in descendants of replacement filters. */
		private fun stripCropsInDescendants(node: Filter) {
			for (i in 0 until node.getArgCount()) {
				val name = node.getArgName(i)
				val arg: Filter = node.getArg(name) ?: continue
				var actual: Filter? = arg.fastForward()
				if (actual is CroppedImage) {
					// Unwrap the crop — node's arg should point to crop's source
					while (actual is CroppedImage) {
						actual = actual.getArg("source")?.fastForward()
					}
					if (actual != null) {
						// The arg is set to the fast-forwarded node below the crops. If the crops
						// end without a source, the arg is left unchanged.
						node.setArg(name, actual)
						stripCropsInDescendants(actual)
					}
				} else {
					stripCropsInDescendants(arg)
				}
			}
		}

		/**
		 * Walks the linear filter chain from [root] to [Variable] and truncates
		 * at [maxEffects] levels, replacing the deeper filter with [Variable].
		 */
		private fun truncateToDepth(root: Filter, maxEffects: Int) {
			var current: Filter? = root.fastForward()
			var depth = 0
			while (current != null) {
				depth++
				val source = current.getArg("source") ?: break
				// depth counts from 1 at the root.
				if (depth >= maxEffects) {
					current.setArg("source", Variable())
					Log.d(TAG, "truncateToDepth: cut at depth $depth (max $maxEffects)")
					return
				}
				current = source.fastForward()
			}
		}
	}
}
