/*
 * Answers mobile queries about the properties tied to a CPF/CNPJ by delegating to
 * PropriedadeMobileService. Several GET handlers share the base path and differ only in which
 * query parameters are present, so Spring picks the mapping whose params condition matches most
 * specifically. The /paginado variants with query parameters fetch the full list from the service
 * and slice it in memory, reporting the full list size as the total. The /paginado/{cpfCnpj}
 * handler leaves paging to the service.
 */
package br.com.ralronex.tributos.resource.mobile;

import br.com.ralronex.tributos.dto.mobile.PropriedadeMobileDTO;
import br.com.ralronex.tributos.dto.mobile.TipoCadastroMobileDTO;
import br.com.ralronex.tributos.params.DebitoAVencerParams;
import br.com.ralronex.tributos.service.mobile.PropriedadeMobileService;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/mobile/propriedades")
public class PropriedadeMobileResource {

    /**
     * Injected through the explicit constructor; every handler here reads through it.
     */
    private final PropriedadeMobileService propriedadeMobileService;

    public PropriedadeMobileResource(PropriedadeMobileService propriedadeMobileService) {
        this.propriedadeMobileService = propriedadeMobileService;
    }

    @PostMapping(path = "debitos-por-periodo")
    public ResponseEntity<List<PropriedadeMobileDTO>> getPropriedadesDebitoEmAbertoByCpfCnpjAndDataVencimento(@RequestBody DebitoAVencerParams params) {

        // Only the body's inscrições and diasAVencer values are used, and both go to the service
        // unchanged.
        return ResponseEntity.ok().body(propriedadeMobileService.findPropriedadesByListCpfCnpjAndDataVencimento(params.getInscricoes(), params.getDiasAVencer()));
    }

    @GetMapping(path = "/debito-emaberto", params = "cpf-cnpj")
    public ResponseEntity<List<PropriedadeMobileDTO>> getPropriedadesByCpfCnpj(@RequestParam("cpf-cnpj") String cpfCnpj) {
        return ResponseEntity.ok().body(propriedadeMobileService.findPropriedades(cpfCnpj));
    }

    @GetMapping(path = "/paginado/debito-emaberto", params = "cpf-cnpj")
    public ResponseEntity<Page<PropriedadeMobileDTO>> getPagedPropriedadesByCpfCnpj(@RequestParam("cpf-cnpj") String cpfCnpj, Pageable pageable) {
        // Loads every matching record, then keeps one slice: the offset is page times size, so
        // page=2&size=10 skips 20 and takes up to 10. Passing allRecords.size() as the total lets
        // PageImpl report correct totalElements and totalPages. A page past the end gives empty
        // content with the same total.
        List<PropriedadeMobileDTO> allRecords = propriedadeMobileService.findPropriedades(cpfCnpj);
        List<PropriedadeMobileDTO> lista = allRecords.stream()
                .skip(pageable.getOffset())
                .limit(pageable.getPageSize())
                .collect(Collectors.toList());

        return ResponseEntity.ok().body(new PageImpl<>(lista, pageable, allRecords.size()));

    }

    /**
     * Chosen when both tipo-cadastro and cadastro-geral are present, and returns a single DTO
     * rather than a list.
     */
    @GetMapping(params={"tipo-cadastro","cadastro-geral"})
    public ResponseEntity<PropriedadeMobileDTO> getPropriedadeByTipoAndCodigo(@RequestParam("tipo-cadastro")Integer tipoCadastro,@RequestParam("cadastro-geral")Long cadastroGeral) {
        return ResponseEntity.ok().body(propriedadeMobileService.findPropriedadeByTipoAndCodigo(tipoCadastro,cadastroGeral));
    }
    
    @GetMapping(path = "/tipos", params = "cpf-cnpj")
    public ResponseEntity<List<TipoCadastroMobileDTO>> findTipoCadastroByCpfCnpj(@RequestParam("cpf-cnpj") String cpfCnpj){
        return ResponseEntity.ok().body(propriedadeMobileService.findTipoCadastroByCpfCnpj(cpfCnpj));
    }

    /**
     * A request with both tipo-cadastro and cpf-cnpj also fits the cpf-cnpj-only mapping below.
     * Spring prefers this one because its params condition has more expressions.
     */
    @GetMapping(params = {"tipo-cadastro","cpf-cnpj"})
    public ResponseEntity<List<PropriedadeMobileDTO>> findPropriedadesByCpfCnpjAndTipoCadastro(@RequestParam("tipo-cadastro") Long tipoCadastro,
                                                                                  @RequestParam("cpf-cnpj") String cpfCnpj){
        return ResponseEntity.ok().body(propriedadeMobileService.findPropriedadesByCpfCnpjAndTipoCadastro(cpfCnpj, tipoCadastro));
    }

    @GetMapping(path = "/paginado" , params = {"tipo-cadastro","cpf-cnpj"})
    public ResponseEntity<Page<PropriedadeMobileDTO>> findPagedPropriedadesByCpfCnpjAndTipoCadastro(@RequestParam("tipo-cadastro") Long tipoCadastro,
                                                                                  @RequestParam("cpf-cnpj") String cpfCnpj, Pageable pageable) {
        // Same in-memory slicing as the other paged handlers, applied to the list filtered by tipo
        // de cadastro.
        List<PropriedadeMobileDTO> allRecords = propriedadeMobileService.findPropriedadesByCpfCnpjAndTipoCadastro(cpfCnpj, tipoCadastro);
        List<PropriedadeMobileDTO> lista = allRecords.stream()
                .skip(pageable.getOffset())
                .limit(pageable.getPageSize())
                .collect(Collectors.toList());

        return ResponseEntity.ok().body(new PageImpl<>(lista, pageable, allRecords.size()));
    }

    /**
     * Fallback for a root GET that carries only cpf-cnpj. It calls findPropriedadesByCpfCnpj, not
     * the findPropriedades used by /debito-emaberto.
     */
    @GetMapping(params = "cpf-cnpj")
    public ResponseEntity<List<PropriedadeMobileDTO>> findPropriedadesByCpfCnpj(@RequestParam("cpf-cnpj") String cpfCnpj){
        return ResponseEntity.ok().body(propriedadeMobileService.findPropriedadesByCpfCnpj(cpfCnpj));
    }

    @GetMapping(path = "/paginado", params = "cpf-cnpj")
    public ResponseEntity<Page<PropriedadeMobileDTO>> findPagedPropriedadesByCpfCnpj(@RequestParam("cpf-cnpj") String cpfCnpj, Pageable pageable) {
        // Slices the list from findPropriedadesByCpfCnpj the same way, so the whole list is built
        // on each request whatever page is asked.
        List<PropriedadeMobileDTO> allRecords = propriedadeMobileService.findPropriedadesByCpfCnpj(cpfCnpj);
        List<PropriedadeMobileDTO> lista = allRecords.stream()
                .skip(pageable.getOffset())
                .limit(pageable.getPageSize())
                .collect(Collectors.toList());

        return ResponseEntity.ok().body(new PageImpl<>(lista, pageable, allRecords.size()));
    }

    @GetMapping(path = "/paginado/{cpfCnpj}")
    public ResponseEntity<Page<PropriedadeMobileDTO>> getPropriedadeByTipoAndCadastroAndCpfCnpj(@PathVariable("cpfCnpj") String cpfCnpj, @RequestParam(value = "search", required = false) Optional<String> search, Pageable pageable) {
        // The CPF/CNPJ comes from the path, and search arrives as Optional.empty when the query
        // omits it. Here the Pageable is passed to the service, so this class does no slicing.
        return ResponseEntity.ok().body(propriedadeMobileService.findPropriedadesByCpfCnpjAndTipoAndCodigo(cpfCnpj, search, pageable));
    }

}
