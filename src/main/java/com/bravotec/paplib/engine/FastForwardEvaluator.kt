package com.bravotec.paplib.engine

import com.bravotec.paplib.filter.EmptyCache
import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.Evaluator
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.PreValue
import com.bravotec.paplib.filter.Value

import java.util.HashMap

/**
 * An Evaluator that fast-forwards each filter before evaluation.
 *
 * Overrides both [preEval] and [doEval], applying [Filter.fastForward]
 * before delegating to the super implementation.
 */
internal class FastForwardEvaluator : Evaluator() {

    /**
     * Callers swap the input and rewrite args in place between evaluations, so a cached result
     * could be stale.
     */
    init {
        // no caching
        this.cache = EmptyCache()
    }

    override fun preEval(
        filter: Filter,
        map: HashMap<Filter, PreValue>,
        task: Task,
        evalContext: EvalContext
    ): PreValue {
        // Both passes fast-forward first, so preEval and doEval work on the same node.
        return super.preEval(filter.fastForward(), map, task, evalContext)
    }

    override fun doEval(filter: Filter, task: Task, evalContext: EvalContext): Value {
        return super.doEval(filter.fastForward(), task, evalContext)
    }
}
