package br.com.ralronex.tributos.dto.simam;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

@Data
public class EstornoDeducaoCreditoDividaAtivaCargaExistenteDTO {
	private Long id;
	private Long nrAnoDeducao;
	private Long nrDeducao;
	private Long nrDivida;
	private Long nrAnoDivida;
	private Long cdControleLeiAto;
	private LocalDate dtEstorno;
	private String dsMotivo;
	private BigDecimal valor;
    
    /**
     * Key is year-deduction-lawAct-date, e.g. 2023, 15, 7, 2023-05-10 gives
     * "2023-15-7-2023-05-10"; a null dtEstorno throws NullPointerException.
     */
    public String buildChave() {
    	// O nr da divida e o ano da divida não entram na chave.
        return String.format("%d-%d-%d-%s", getNrAnoDeducao(), getNrDeducao(), getCdControleLeiAto(), getDtEstorno().toString());
    }
}
