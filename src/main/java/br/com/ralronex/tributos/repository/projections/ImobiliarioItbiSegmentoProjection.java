/*
 * Query projection holding an Integer code, a BigDecimal area, a Long id and a description text.
 */
package br.com.ralronex.tributos.repository.projections;

import java.math.BigDecimal;

public interface ImobiliarioItbiSegmentoProjection {
    Integer getTipoSegmento();
    BigDecimal getAreaConstruida();
    Long getConstrucao();
    String getDescricaoConstrucao();
}
