/*
 * Carries one DASSENDA calculation record, with its items, between the domain entity and the rest
 * of the program. The entity constructor copies every field and converts each item to its own DTO.
 * toEntity copies the sixteen scalar fields back into a fresh entity. Lombok supplies accessors,
 * equality, a builder and the all-arguments constructor.
 */
package br.com.ralronex.tributos.dto.supersimples.dassenda;

import br.com.ralronex.tributos.domain.supersimples.dassenda.DassendaArquivoCalculo;
import br.com.ralronex.tributos.enums.supersimples.dassenda.SituacaoCalculoArquivoDassenda;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

@Data
@Builder
@AllArgsConstructor
public class DassendaArquivoCalculoDTO {

    private Long id;
    private Long registro;
    private LocalDateTime dataGeracao;
    private Long numeroGuia;
    private Long idSistemaOrigem;
    private String cnpjMatriz;
    private BigDecimal valorPrincipal;
    private BigDecimal valorMulta;
    private BigDecimal valorJuros;
    private BigDecimal valorEncargoLegal;
    private LocalDate dataVencimento;
    private LocalDate dataValidade;
    private BigDecimal valorTotal;
    private Long cpf;
    private String mensagem;
    private SituacaoCalculoArquivoDassenda situacao;
    /**
     * Objects made through the builder or the all-arguments constructor can hold null here,
     * because the empty-list default is applied only by the entity constructor.
     */
    private List<DassendaArquivoCalculoItemDTO> itens;

    /**
     * The argument must not be null, since the first getter call would throw NullPointerException.
     */
    public DassendaArquivoCalculoDTO(final DassendaArquivoCalculo calculo) {
        this.id = calculo.getId();
        this.registro = calculo.getRegistro();
        this.dataGeracao = calculo.getDataGeracao();
        this.numeroGuia = calculo.getNumeroGuia();
        this.idSistemaOrigem = calculo.getIdSistemaOrigem();
        this.cnpjMatriz = calculo.getCnpjMatriz();
        this.valorPrincipal = calculo.getValorPrincipal();
        this.valorMulta = calculo.getValorMulta();
        this.valorJuros = calculo.getValorJuros();
        this.valorEncargoLegal = calculo.getValorEncargoLegal();
        this.dataVencimento = calculo.getDataVencimento();
        this.dataValidade = calculo.getDataValidade();
        this.valorTotal = calculo.getValorTotal();
        this.cpf = calculo.getCpf();
        this.mensagem = calculo.getMensagem();
        this.situacao = calculo.getSituacao();
        // A null item list on the entity becomes an empty ArrayList, so this constructor never
        // leaves itens null; each element is wrapped through DassendaArquivoCalculoItemDTO's
        // entity constructor.
        this.itens = calculo.getItens() != null ?
                calculo.getItens().stream().map(DassendaArquivoCalculoItemDTO::new).collect(Collectors.toList()) : new ArrayList<>();
    }

    /**
     * Each call builds a new entity whose fields reference the same immutable BigDecimal,
     * LocalDate and LocalDateTime values held by this DTO.
     */
    public DassendaArquivoCalculo toEntity() {
        final DassendaArquivoCalculo dassendaArquivoCalculo = new DassendaArquivoCalculo();
        dassendaArquivoCalculo.setId(this.id);
        dassendaArquivoCalculo.setRegistro(this.registro);
        dassendaArquivoCalculo.setDataGeracao(this.dataGeracao);
        dassendaArquivoCalculo.setNumeroGuia(this.numeroGuia);
        dassendaArquivoCalculo.setIdSistemaOrigem(this.idSistemaOrigem);
        dassendaArquivoCalculo.setCnpjMatriz(this.cnpjMatriz);
        dassendaArquivoCalculo.setValorPrincipal(this.valorPrincipal);
        dassendaArquivoCalculo.setValorMulta(this.valorMulta);
        dassendaArquivoCalculo.setValorJuros(this.valorJuros);
        dassendaArquivoCalculo.setValorEncargoLegal(this.valorEncargoLegal);
        dassendaArquivoCalculo.setDataVencimento(this.dataVencimento);
        dassendaArquivoCalculo.setDataValidade(this.dataValidade);
        dassendaArquivoCalculo.setValorTotal(this.valorTotal);
        dassendaArquivoCalculo.setCpf(this.cpf);
        dassendaArquivoCalculo.setMensagem(this.mensagem);
        dassendaArquivoCalculo.setSituacao(this.situacao);
        return dassendaArquivoCalculo;
    }

}
