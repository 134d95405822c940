/*
 * Lombok-generated mutable holder of NewsIndexStatus entries; newsIndex starts null.
 */
package com.linecorp.pion.promotion.data;

import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class PromotionStatus {
    private List<NewsIndexStatus> newsIndex;
}
