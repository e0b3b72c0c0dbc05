/*
 * Works out the CIB property-type code for a real-estate registration, along with the BICE domain
 * id that the code depends on. When the BICE CIB field is linked, the BICE id comes from a
 * dynamic-field answer. Otherwise it comes from the registration's own CIB info. A non-null BICE
 * id gives code 3 before the predial flag is read.
 */
package br.com.ralronex.tributos.service.integracaocib;

import br.com.ralronex.tributos.domain.BiceDominio;
import br.com.ralronex.tributos.domain.camposdinamicos.RespostaSegmento;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliario;
import br.com.ralronex.tributos.enums.CampoCibEnum;
import br.com.ralronex.tributos.service.CibCampoVinculoService;

import java.util.Objects;
import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
class CadurbTipoImovelResolver {

    private final CibCampoVinculoService cibCampoVinculoService;

    // 3 = imóvel com BICE, 2 = predial, 1 = territorial
    Long tipoImovelCib(final CadastroImobiliario cadastroImobiliario) {
        if (Objects.nonNull(resolverBice(cadastroImobiliario))) {
            return 3L;
        }
        // A null predial flag counts as not predial, which gives 1.
        return Boolean.TRUE.equals(cadastroImobiliario.getTipoImovel().isPredial()) ? 2L : 1L;
    }

    Long resolverBice(final CadastroImobiliario cadastroImobiliario) {
        // While the field is linked, the BICE stored in the CIB info is ignored, even when the
        // answer is absent.
        if (cibCampoVinculoService.vinculado(CampoCibEnum.BICE)) {
            return cibCampoVinculoService.resolverResposta(CampoCibEnum.BICE, cadastroImobiliario)
                    .map(this::codigoDominioBice)
                    .orElse(null);
        }
        return Optional.ofNullable(cadastroImobiliario.getCibInfo().getBice())
                .map(BiceDominio::getId)
                .orElse(null);
    }

    private Long codigoDominioBice(final RespostaSegmento resposta) {
        // A chosen alternative is translated through the mapped domain code. Free text is parsed
        // as the id, so "7" gives 7 and non-numeric text throws NumberFormatException.
        if (resposta.getAlternativa() != null) {
            return cibCampoVinculoService.resolverCodigoDominioMapeado(CampoCibEnum.BICE, resposta.getAlternativa().getId())
                    .orElse(null);
        }
        return StringUtils.isNotBlank(resposta.getValor())
                ? Long.valueOf(resposta.getValor())
                : null;
    }
}
