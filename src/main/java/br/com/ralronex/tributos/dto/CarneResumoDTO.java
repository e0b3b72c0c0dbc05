/*
 * Builds a summary of a Carne for display, with its key fields, a carne/exercicio label, holder,
 * situation, pickup and return details, its boletos as summary rows and the total of its
 * installment boletos. from copies the scalar fields first, then fills the boletos list, and only
 * then sums that list, so the total depends on the rows already being added. Optional parts of the
 * entity that are absent leave their fields null.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.Carne;
import br.com.ralronex.tributos.domain.CarneBoleto;
import br.com.ralronex.tributos.domain.TipoBloqueto;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import lombok.Data;

@Data
public class CarneResumoDTO implements Serializable {

    private Long entidade;

    private Long exercicio;

    private Long carne;

    private String identificacao;

    private String codigoBarras;

    private String nome;

    private Integer codigoSitucacao;

    private String situacao;

    private LocalDate dataSituacao;

    private LocalDate dataRetirada;

    private String usuarioRetirada;

    private LocalDate dataDevolucao;

    private String usuarioDevolucao;

    private Integer codigoDevolucao;

    private String observacaoDevolucao;

    private List<BoletoRowResumoDTO> boletos = new ArrayList<>();

    /**
     * Starts at zero, so a summary that is built but never summed still reports 0 rather than
     * null.
     */
    private BigDecimal valorTotalParcelado = BigDecimal.ZERO;

    public static CarneResumoDTO from(Carne carne) {
        // Returns null instead of throwing when carne is null.
        return Optional.ofNullable(carne).map(carneMap -> {
            var carneDTO = new CarneResumoDTO();

            carneDTO.setEntidade(carneMap.getId().getEntidade());
            carneDTO.setExercicio(carneMap.getId().getExercicio());
            carneDTO.setCarne(carneMap.getId().getCarne());
            // Built from the fields already copied above, so carne 42 and exercicio 2024 give
            // 42/2024.
            carneDTO.setIdentificacao(String.format("%d/%d", carneDTO.getCarne(), carneDTO.getExercicio()));
            carneDTO.setCodigoBarras(carneMap.getCodigoBarras());
            // Filled as document - name only when a cadastro is linked; otherwise nome stays null.
            Optional.ofNullable(carneMap.getCadastroGeralEntity())
                .ifPresent(cadastro -> carneDTO.setNome(String.format("%s - %s",  cadastro.getPessoa().getCnpjCpf(), cadastro.getPessoa().getNome())));
            Optional.ofNullable(carneMap.getSituacaoCarne())
                .ifPresent(situacaoCarne -> {
                    carneDTO.setCodigoSitucacao(situacaoCarne.getCodigo());
                    carneDTO.setSituacao(situacaoCarne.getDescricao());
                });
            carneDTO.setDataSituacao(carneMap.getDataSituacao());
            carneDTO.setDataRetirada(carneMap.getDataRetirada());
            carneDTO.setUsuarioRetirada(carneMap.getUsuarioRetirada());
            carneDTO.setDataDevolucao(carneMap.getDataDevolucao());
            carneDTO.setUsuarioDevolucao(carneMap.getUsuarioDevolucao());
            // Only the code of the return reason is kept, and only when a reason is set.
            Optional.ofNullable(carneMap.getMotivoDevolucao())
                .ifPresent(motivo -> carneDTO.setCodigoDevolucao(motivo.getCodigo()));
            carneDTO.setObservacaoDevolucao(carneMap.getObservacaoDevolucao());

            // Each CarneBoleto link is reduced to its boleto and converted to one summary row in
            // the list created with the DTO.
            carneMap.getBoletos().stream()
                .map(CarneBoleto::getBoleto)
                .map(BoletoRowResumoDTO::from)
                .forEach(boletoDTO -> carneDTO.getBoletos().add(boletoDTO));

            // soma apenas os boletos do tipo parcelado
            var valorTotal = carneDTO.getBoletos().stream()
                .filter(blt -> blt.getSiglaTipoBoleto().equals(TipoBloqueto.PARCELADO.getValue()))
                .map(BoletoRowResumoDTO::getValorTotal)
                .reduce(BigDecimal::add)
                .orElse(BigDecimal.ZERO);

            // Set even when no row matches, because reduce then yields an empty result and orElse
            // gives zero. For example, parcelado rows of 100.00 and 50.00 give 150.00.
            carneDTO.setValorTotalParcelado(valorTotal);

            return carneDTO;
        }).orElse(null);
    }

}
