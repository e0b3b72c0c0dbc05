/*
 * Flattens one property evaluation into a value object for the paged search. from copies the venal
 * values, the calculation keys, the origin and the user field by field. It reduces the related
 * CadastroGeral to its id, so the DTO holds no entity reference. The Lombok all-args constructor
 * takes the fields in declaration order, so reordering or adding fields changes its signature.
 */
package br.com.ralronex.tributos.dto.cadastroimobiliario;

import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliarioAvaliacao;
import br.com.ralronex.tributos.enums.Origem;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Read view of a property evaluation (CadastroImobiliarioAvaliacao) for the paged search, carrying
 * the owner registration only as its id.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class CadastroImobiliarioAvaliacaoDTO {

    private Long id;
    private Long sequencia;
    private LocalDate dataAvaliacao;
    /**
     * The ITBI venal values are held apart from the plain territorial and predial values and are
     * copied separately.
     */
    private BigDecimal valorVenalTerritorial;
    private BigDecimal valorVenalPredial;
    private BigDecimal valorVenalTerritorialItbi;
    private BigDecimal valorVenalPredialItbi;
    private BigDecimal valorVenalCondominio;
    private String usuario;
    private Boolean informadoManual;
    private Long entidade;
    private Long exercicio;
    private Long tipoCalculoDebito;
    private Long calculo;
    private Long idCalculo;
    private Origem origem;
    /**
     * Only the id of the owner registration, never the CadastroGeral object itself.
     */
    private Long cadastroGeral;

    /**
     * Copies the evaluation; the lazy cadastroGeral is read only for its id.
     */
    public static CadastroImobiliarioAvaliacaoDTO from(CadastroImobiliarioAvaliacao entity) {
        CadastroImobiliarioAvaliacaoDTO dto = new CadastroImobiliarioAvaliacaoDTO();
        dto.setId(entity.getId());
        dto.setSequencia(entity.getSequencia());
        dto.setDataAvaliacao(entity.getDataAvaliacao());
        dto.setValorVenalTerritorial(entity.getValorVenalTerritorial());
        dto.setValorVenalPredial(entity.getValorVenalPredial());
        dto.setValorVenalTerritorialItbi(entity.getValorVenalTerritorialItbi());
        dto.setValorVenalPredialItbi(entity.getValorVenalPredialItbi());
        dto.setValorVenalCondominio(entity.getValorVenalCondominio());
        dto.setUsuario(entity.getUsuario());
        dto.setInformadoManual(entity.getInformadoManual());
        dto.setEntidade(entity.getEntidade());
        dto.setExercicio(entity.getExercicio());
        dto.setTipoCalculoDebito(entity.getTipoCalculoDebito());
        dto.setCalculo(entity.getCalculo());
        dto.setIdCalculo(entity.getIdCalculo());
        dto.setOrigem(entity.getOrigem());
        // A null cadastroGeral yields null instead of throwing, and getId is the only call made on
        // it.
        dto.setCadastroGeral(Optional.ofNullable(entity.getCadastroGeral()).map(CadastroGeral::getId).orElse(null));
        return dto;
    }
}
