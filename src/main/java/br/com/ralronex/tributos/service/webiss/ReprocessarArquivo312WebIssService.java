/*
 * Reruns 312 records already stored for an imported file. It reads them back by file id, turns
 * them into Registro312DTO and passes them, with the WebISS parameter row, to
 * WebIssProcessorRegistro312Service. One entry point takes every record still lacking a debit; the
 * other takes a single line by its number.
 */
package br.com.ralronex.tributos.service.webiss;

import br.com.ralronex.tributos.domain.webiss.WebIssParametro;
import br.com.ralronex.tributos.domain.webiss.WebIssRegistro312;
import br.com.ralronex.tributos.dto.webiss.Registro312DTO;
import br.com.ralronex.tributos.enums.webiss.ExceptionWebIssEnum;
import br.com.ralronex.tributos.repository.webiss.WebIssParametroRepository;
import br.com.ralronex.tributos.repository.webiss.WebIssRegistro312Repository;
import br.com.ralronex.tributos.service.exception.WebIssException;

import java.util.List;
import java.util.Objects;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@Service
@Slf4j
@RequiredArgsConstructor
public class ReprocessarArquivo312WebIssService {

    private final WebIssRegistro312Repository webIssRegistro312Repository;
    private final WebIssProcessorRegistro312Service webIssProcessorRegistro312Service;
    private final WebIssParametroRepository webIssParametroRepository;
    /**
     * Key of the single parameter row read on every rerun.
     */
    private static final Long ID_PARAMETRO = 1L;

    public void reprocessarLinhasComInconsistencias(Long idArquivo) {
        List<Registro312DTO> registro312DTOList = getListRegistros(idArquivo);
        webIssProcessorRegistro312Service.processarRegistros312WebIss(registro312DTOList, getParametroWebIss());
    }

    /**
     * Picks the line by number whether or not it already has a debit. An unknown line gives an
     * empty list, which is still passed on.
     */
    public void reprocessarByNumLinha(Long idArquivo, Long numLinha) {
        List<Registro312DTO> registro312DTOList = getListRegistros(idArquivo, numLinha);
        webIssProcessorRegistro312Service.processarRegistros312WebIss(registro312DTOList, getParametroWebIss());
    }

    private List<Registro312DTO> getListRegistros(Long idArquivo){
        return getArquivoById(idArquivo)
                .stream()
                .filter(webIssRegistro312 -> Objects.isNull(webIssRegistro312.getIdDebito()))
                .map(Registro312DTO::from)
                .toList();
    }

    private List<Registro312DTO> getListRegistros(Long idArquivo, Long numLinha){
        return getArquivoById(idArquivo)
                .stream()
                .filter(webIssRegistro312 -> numLinha.equals(webIssRegistro312.getNumLinha()))
                .map(Registro312DTO::from)
                .toList();
    }

    private List<WebIssRegistro312> getArquivoById(Long idArquivo){
        return webIssRegistro312Repository.findByIdArquivo(idArquivo);
    }

    /**
     * Fails with PARAMETRO_NAO_CONFIGURADO when row 1 is absent. By then the records have already
     * been read, since arguments are evaluated left to right.
     */
    private WebIssParametro getParametroWebIss(){
        return webIssParametroRepository.findById(ID_PARAMETRO)
                .orElseThrow(() -> new WebIssException(ExceptionWebIssEnum.PARAMETRO_NAO_CONFIGURADO));
    }

}
