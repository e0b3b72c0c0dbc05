/*
 * Plain data holder; Lombok @Data supplies getters, setters, equals, hashCode and toString, and
 * convenio and banco each sit beside a Descricao string.
 */
package br.com.ralronex.tributos.dto.debitoautomatico;

import java.time.LocalDate;

import lombok.Data;

@Data
public class ConsultaDebitoAutomaticoDTO {
    private Long idRemDebitoAutomatico;
    private Long entidade;
    private Long exercicio;
    private LocalDate dataEmissao;
    private Long convenio;
    private String convenioDescricao;
    private String nomeArquivo;
    private Long sequenciaArquivoEnvio;
    /**
     * A String kept apart from the Long convenio field above.
     */
    private String numeroConvenio;
    private Long banco;
    private String bancoDescricao;
    private Long totalDebitos;
}
