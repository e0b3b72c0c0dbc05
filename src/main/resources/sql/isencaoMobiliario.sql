-- Espelho do cadastro (dataset ISENCAO, mobiliário): isenções do cadastro (tribcadastrogeralisencao), com a descrição da
-- isenção, o período e o processo.
-- Parâmetros: :tipoCadastro e :cadastroGeral (número do cadastro geral).
SELECT cg.tipocadastro                AS tipocadastro,
       cg.cadastrogeral               AS cadastrogeral,
       i.isencao                      AS isencao,
       i.descricao                    AS descricao,
       ci.anoisencao                  AS anoisencao,
       ci.fimisencao                  AS fimisencao,
       ci.motivoisencao               AS motivoisencao,
       ci.processoisencao             AS processoisencao,
       ci.exercicioprocessoisencao    AS exercicioprocessoisencao,
       ci.valorreducaoimposto         AS valorreducaoimposto,
       ci.valorreducaotaxa            AS valorreducaotaxa,
       ci.valorreducaocontribuicao    AS valorreducaocontribuicao,
       ci.valorreducaornt             AS valorreducaornt
  FROM tribcadastrogeral cg
  JOIN tribcadastrogeralisencao ci
    ON ci.tribcadastrogeral_idkey = cg.idkey
  JOIN tribisencao i
    ON i.isencao = ci.isencao
 WHERE cg.tipocadastro = :tipoCadastro
   AND cg.cadastrogeral = :cadastroGeral
 ORDER BY ci.anoisencao, i.isencao
