/*
 * Applies one shared styling to MPAndroidChart pie and bar charts, then loads the caller's data.
 * Each function first sets the fixed look (no description or legend, axis and grid colours,
 * animation), then takes a branch on `isEmpty`. The empty branch hides values and highlighting
 * and, for the pie, shows placeholder centre text. The populated branch turns on values, colours
 * and formatting. The caller builds the `PieDataSet` or `BarData`, and each function ends by
 * assigning it and calling `invalidate()` so the chart redraws with the new settings.
 */
package com.jaltelio.company_client.utils

import android.graphics.Color
import android.graphics.DashPathEffect
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.formatter.ValueFormatter

/**
 * 图表工具类
 */
object ChartUtils {
    /**
     * 饼状图的初始化设置
     * @param isEmpty 是否为空
     */
    fun initPieChart(mChart: PieChart, pieDataSet: PieDataSet, colors: ArrayList<Int>, isEmpty:Boolean){
        /**
         * 禁止显示描述的文字
         */
        mChart.description.isEnabled = false
        /**
         * 禁止显示图例.
         */
        mChart.legend.isEnabled = false
        //起始角度
        mChart.rotationAngle = 0f
        //设置中心圆孔半径
        mChart.holeRadius = 70f
        //设置可以旋转
        mChart.isRotationEnabled = true
        // 设置不显示图表上的标注，即Pie Chart的每一块的lable
        mChart.setDrawEntryLabels(false)
        //数据的呈现方式(不使用百分比)
        mChart.setUsePercentValues(false)
        // 设置Pie Chart内部平面是否显示文字（默认是true)，如果设为false，当setCenterText（）方法没设置的话，不会显示文字
        mChart.setDrawCenterText(true)
        mChart.animateY(1400, Easing.EaseInOutQuad)

        // The colours the caller passes in are used only when there is data; the empty case paints
        // the whole set one flat colour instead.
        if (!isEmpty) {
            //设置点击饼图其中一快的长度，类似"爆炸"效果
            pieDataSet.selectionShift = 6f
            //设置每块饼显示的颜色
            pieDataSet.colors = colors
            val pieData = PieData(pieDataSet)
            pieData.setDrawValues(true)
            //设置每块饼内容的字体大小
            pieData.setValueTextSize(10f)
            //设置每块饼内容数值的显示格式
            pieData.setValueFormatter(object : ValueFormatter() {
                override fun getFormattedValue(value: Float): String {
                    // Slices with zero or negative values show no label. Positive values are cut
                    // down to whole numbers, so 3.7 is shown as "3".
                    return if (value > 0) value.toInt().toString() else ""
                }
            })
            pieData.setValueTextColor(Color.parseColor("#FFFFFF"))
            mChart.data = pieData
        } else {//无数据时设置默认的数据
            // The caller's data set is still attached so the ring is drawn, but its values are
            // hidden and the centre text stands in for them.
            val pieData = PieData(pieDataSet)
            pieData.setDrawValues(false)
            pieDataSet.color = Color.parseColor("#2A2F37")
            mChart.data = pieData
            mChart.centerText = "暂无数据"
            mChart.setCenterTextColor(Color.parseColor("#BDBFCA"))
            mChart.setCenterTextSizePixels(32f)
        }
        mChart.invalidate()
    }

    /**
     * For groups of three bars, (0.25 + 0.05) × 3 + 0.1 = 1.0, so each group spans exactly one x
     * unit.
     */
    private const val groupSpace = 0.1f
    private const val barSpace = 0.05f
    private const val barWidth = 0.25f

    fun initBarChart(mChart: BarChart, xValues: Array<String>, data: BarData, isGroup:Boolean, isEmpty:Boolean){
        mChart.setDragEnabled(false)// 是否可以拖拽
        mChart.description.isEnabled = false

        val rightAxis = mChart.axisRight //获取右边的轴线
        rightAxis.isEnabled = false //设置轴启用或禁用 如果禁用以下的设置全部不生效

        // 点击时高亮整个堆叠柱
        mChart.isHighlightFullBarEnabled = true

        mChart.legend.isEnabled = false

        val xAxis = mChart.xAxis
        xAxis.setDrawAxisLine(true)
        xAxis.position = XAxis.XAxisPosition.BOTTOM  //设置X轴的显示位置     TOP:顶部显示               BOTTOM:底部显示
        xAxis.setAxisLineColor(Color.parseColor("#2A2E37"))
        xAxis.setDrawGridLines(false) //是否绘制网格线
        xAxis.setTextSize(8f) //x轴的值大小
        xAxis.setTextColor(Color.WHITE) //x轴的值颜色
        xAxis.setDrawLabels(true) //是否显示X轴的值  一般情况下都显示   为true(下面属于X轴细节部分)
        // A granularity of 1 keeps the axis labels on whole-number steps, so each step maps to one
        // index in `xValues`.
        xAxis.granularity = 1f //设置粒度
        // With an empty `xValues` the axis keeps the chart's default numeric labels.
        if (xValues.isNotEmpty()) {
            xAxis.valueFormatter = object : ValueFormatter() {
                override fun getFormattedValue(value: Float): String {
                    // `toInt()` truncates the value, so a centred grouped label at 1.5 reads
                    // `xValues[1]`. Negative values and values past the end get an empty label.
                    val index = value.toInt()
                    return if (index >= 0 && index < xValues.size) {
                        xValues[index]
                    } else {
                        ""
                    }

                }
            }
        }

        val leftAxis = mChart.axisLeft
        // Starting the Y axis at 0 keeps every bar rising from the same baseline.
        leftAxis.axisMinimum = 0f // 设置Y轴的最小值
        leftAxis.setDrawAxisLine(false)
        leftAxis.setDrawLabels(false)
        leftAxis.setDrawGridLines(true)
        leftAxis.setGridDashedLine(DashPathEffect(floatArrayOf(10f, 10f), 0f))
        leftAxis.gridColor = Color.parseColor("#2A2E37")
        leftAxis.textColor = Color.WHITE

        // Empty charts show neither value labels nor tap highlights.
        if (isEmpty) {
            data.setDrawValues(false)
            data.isHighlightEnabled = false
        } else {
            mChart.setDrawValueAboveBar(true)
            data.setDrawValues(true)
            data.isHighlightEnabled = true
        }
        mChart.extraBottomOffset = 3f

        // This text is drawn only when the chart has no data at all; here data is always assigned
        // just below.
        mChart.setNoDataText("暂无数据")
        mChart.setNoDataTextColor(Color.parseColor("#018AFF"))
        mChart.data = data
        /**
         * 设置柱状图的value字体颜色
         */
        data.setValueTextColor(Color.parseColor("#FFFFFF"))
        // Grouped mode lets the user zoom and drag along X only. The fixed range 0 to 7 leaves
        // room for seven one-unit groups starting at x = 0.
        if (isGroup) {

            xAxis.setCenterAxisLabels(true)
            mChart.setScaleYEnabled(false)//设置Y轴不可缩放
            mChart.setScaleXEnabled(true)//设置X轴可以缩放
            mChart.isDragXEnabled = true
            /**
             * 设置柱状图的宽度
             *
             * (barWidth + barSpace) × 每组柱数 + groupSpace = 1 时，每组正好占一个x轴单位
             */
            data.barWidth = barWidth

            xAxis.axisMinimum = 0F

            xAxis.axisMaximum = 7F
            /**
             * groupSpace 组与组之间的间距
             * barSpace 组中bar之间的间距
             */

            mChart.groupBars(0F, groupSpace, barSpace)
        } else {
            mChart.setScaleYEnabled(false)//设置Y轴不可缩放
            mChart.setScaleXEnabled(false)//设置X轴不可缩放
            // Ungrouped bars take half of each x unit.
            data.barWidth = 0.5f //设置柱状图的宽度
        }

        mChart.animateY(2000, Easing.EaseInOutQuad)   // 立即执行的动画,y轴

        mChart.invalidate()// 刷新
    }

}
