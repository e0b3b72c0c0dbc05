/*
 * Reruns 334 records stored for an imported file. It reads them by file id, maps them to
 * Registro334DTO, groups them with WebIssUtils into a map keyed by date, and passes that map to
 * WebIssProcessorRegistro334Service. No parameter row is read here, unlike the 312 rerun.
 */
package br.com.ralronex.tributos.service.webiss;

import br.com.ralronex.tributos.domain.webiss.WebIssRegistro334;
import br.com.ralronex.tributos.dto.webiss.Registro334DTO;
import br.com.ralronex.tributos.repository.webiss.WebIssRegistro334Repository;
import br.com.ralronex.tributos.util.webiss.WebIssUtils;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@Service
@Slf4j
@RequiredArgsConstructor
public class ReprocessarArquivo334WebIssService {

    private final WebIssRegistro334Repository webIssRegistro334Repository;

    private final WebIssProcessorRegistro334Service webIssProcessorRegistro334Service;
    /**
     * Only records whose debit id is still null are taken, so lines that already produced a debit
     * are left alone. If none remain, an empty list is grouped and passed on.
     */
    public void reprocessarLinhasComInconsistencias(Long idArquivo) {
        List<Registro334DTO> registro334DTOList = getListRegistros(idArquivo);
        Map<LocalDate, List<Registro334DTO>> agrupadoPorDataCredito = WebIssUtils.getRegistros334Agrupados(registro334DTOList);
        log.debug("Lista agrupada por data credito [{}]", agrupadoPorDataCredito);
        webIssProcessorRegistro334Service.processarRegistro334WebIss(agrupadoPorDataCredito);
    }

    /**
     * Even a single line goes through grouping, since the processor works on the date-keyed map.
     * The line is chosen whether or not it already has a debit.
     */
    public void reprocessarByNumLinha(Long idArquivo, Long numLinha) {
        List<Registro334DTO> registro334DTOList = getListRegistros(idArquivo, numLinha);
        Map<LocalDate, List<Registro334DTO>> agrupadoPorDataCredito = WebIssUtils.getRegistros334Agrupados(registro334DTOList);
        log.debug("Linha agrupada por data credito [{}]", agrupadoPorDataCredito);
        webIssProcessorRegistro334Service.processarRegistro334WebIss(agrupadoPorDataCredito);
    }

    private List<Registro334DTO> getListRegistros(Long idArquivo){
        return getArquivoById(idArquivo)
                .stream()
                .filter(webIssRegistro334 -> Objects.isNull(webIssRegistro334.getIdDebito()))
                .map(Registro334DTO::from)
                .toList();
    }

    private List<Registro334DTO> getListRegistros(Long idArquivo, Long numLinha){
        return getArquivoById(idArquivo)
                .stream()
                .filter(webIssRegistro334 -> numLinha.equals(webIssRegistro334.getNumLinha()))
                .map(Registro334DTO::from)
                .toList();
    }

    /**
     * Returns every stored record of the file; both filters then run in memory.
     */
    private List<WebIssRegistro334> getArquivoById(Long idArquivo){
        return webIssRegistro334Repository.findByIdArquivo(idArquivo);
    }

}
