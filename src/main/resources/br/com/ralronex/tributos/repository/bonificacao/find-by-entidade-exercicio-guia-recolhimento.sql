-- Cota única bonus ranges (tribbonificacaocotaunica) of entidade :entidade, exercício :exercicio and guia de
-- recolhimento :guiaRecolhimento, by number of consecutive years.
SELECT b.idkey               AS id,
       b.entidade            AS entidade,
       b.exercicio           AS exercicio,
       b.guiarecolhimento    AS guiaRecolhimento,
       b.anosconsecutivos    AS anosConsecutivos,
       b.percentualdesconto  AS percentualDesconto
  FROM tribbonificacaocotaunica b
 WHERE b.entidade = :entidade
   AND b.exercicio = :exercicio
   AND b.guiarecolhimento = :guiaRecolhimento
 ORDER BY b.anosconsecutivos
