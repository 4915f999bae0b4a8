package xyz.oblafen.kchart.entity

import xyz.oblafen.tools.LStorage

/**
 * Current collection K-line and minute-line [IKLine] && [IMinuteLine]
 * 基于K线和分时线的 集合线实体
 */
interface IKMLine : IKLine, IMinuteLine {
    /**
     * 时间步配置
     * - useMainOrMin: Boolean 主要或次要
     * - 时间步长: Long
     */
    object ITimeStepConfig {

        // use main or sub?
        var useMainOrMin: Boolean
            get() = LStorage("kChart").getBoolean("useMainOrMin", true)
            set(value) = LStorage("kChart").putBoolean("useMainOrMin", value)

        // time step, defaults to 15
        var timeStep: Long
            get() = LStorage("kChart").getLong("timeStep", 15L)
            set(value) = LStorage("kChart").putLong("timeStep", value)

    }

}
